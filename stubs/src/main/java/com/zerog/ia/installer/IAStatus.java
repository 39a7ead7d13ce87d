// Stand-in for the installer host's com.zerog.ia.installer.IAStatus (installer runtime, not served): an action's install status (a code and messages).
package com.zerog.ia.installer;

public class IAStatus {
    private int status;
    private final StringBuilder messages = new StringBuilder();

    public IAStatus(InstallPiece piece, int status) { this.status = status; }
    public IAStatus(InstallPiece piece, String message, int status) { this(piece, status); appendStatus(message, status); }
    public IAStatus(InstallPiece piece, String message, int status, String detail) { this(piece, message, status); }
    public void appendStatus(String message, int status) { messages.append(message).append('\n'); appendStatus(status); }
    public void appendStatus(int status) { this.status = Math.max(this.status, status); }
    public void appendStatus(Throwable t) { appendStatus(String.valueOf(t), 97); }
    public void mergeStatus(IAStatus other) { appendStatus(other.messages.toString(), other.status); }
    public void setDestinationName(String name) {
    }
    public void setReportLevel(int level) {
    }
    public String toString() { return (status + " " + messages).trim(); }
}
