// Stand-in for KProgressHUD's indeterminate-spinner interface (the project's spinner e implements it).
package com.kaopiz.kprogresshud;

interface c_2 {
    void a(float speed);
}
