// Stand-in for the log module's application log entry: description and status.
package kd.bos.log.api;

public class AppLogInfo {
    private String opDescription;
    private String status;

    public String getOpDescription() {
        return opDescription;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
