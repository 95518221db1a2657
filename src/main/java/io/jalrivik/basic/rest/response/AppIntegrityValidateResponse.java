/*
 * Carries one pass or fail result of an app integrity check, which reads false until it is set.
 */
package io.jalrivik.basic.rest.response;

public class AppIntegrityValidateResponse  {
    private boolean integrityCheckPassed;

    public boolean isIntegrityCheckPassed() {
        return this.integrityCheckPassed;
    }

    public void setIntegrityCheckPassed(boolean integrityCheckPassed) {
        this.integrityCheckPassed = integrityCheckPassed;
    }

    /**
     * Prints the flag through its getter, for example
     * AppIntegrityValidateResponse(integrityCheckPassed=true).
     */
    @Override
    public String toString() {
        return "AppIntegrityValidateResponse(integrityCheckPassed=" + this.isIntegrityCheckPassed() + ")";
    }


}
