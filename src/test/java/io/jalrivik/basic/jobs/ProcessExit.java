package io.jalrivik.basic.jobs;

/**
 * The host's part: the app ending its process (System.exit) while a test runs. The runner turns the
 * exit into this exception, thrown where the app called it, and keeps the last status for the test.
 * Shared by the runner and the sandboxed tests (AppRunner keeps it out of the sandbox).
 */
public final class ProcessExit extends SecurityException {

    /** The status of the last exit the app asked for, or null. */
    public static volatile Integer lastStatus;
    static volatile boolean trapping;

    ProcessExit(int status) {
        super("the app ended its process with status " + status);
    }

    @SuppressWarnings("removal")
    static void install() {
        if (System.getSecurityManager() != null) {
            return;
        }
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkPermission(java.security.Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                if (trapping) {
                    lastStatus = status;
                    throw new ProcessExit(status);
                }
            }
        });
    }
}
