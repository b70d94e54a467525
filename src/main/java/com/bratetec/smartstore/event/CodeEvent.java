/*
 * Carries an SMS code, which BundMobileActivity copies into its code field.
 */
package com.bratetec.smartstore.event;

public class CodeEvent {
    public String code;

    public String getCode() {
        return this.code;
    }
}
