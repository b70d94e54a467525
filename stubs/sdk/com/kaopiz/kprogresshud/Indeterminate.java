// Stand-in for KProgressHUD's indeterminate-spinner interface (the project's SpinView implements it).
package com.kaopiz.kprogresshud;

interface Indeterminate {
    void setAnimationSpeed(float speed);
}
