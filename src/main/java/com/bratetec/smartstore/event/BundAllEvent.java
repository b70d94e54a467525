/*
 * Mutable EventBus message describing progress in a multi-step binding flow: where it started,
 * which step, and that step's status. BundMobileActivity posts from "open_door", step "mobile" and
 * status -1 when the user leaves without binding.
 */
package com.bratetec.smartstore.event;

public class BundAllEvent {
    private String from;

    private String step;

    private int stepStatus;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public int getStepStatus() {
        return stepStatus;
    }

    public void setStepStatus(int stepStatus) {
        this.stepStatus = stepStatus;
    }

    @Override
    public String toString() {
        return "BundAllEvent{" +
                "from='" + from + '\'' +
                ", step='" + step + '\'' +
                ", stepStatus=" + stepStatus +
                '}';
    }
}
