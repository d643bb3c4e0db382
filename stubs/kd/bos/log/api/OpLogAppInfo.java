// Stand-in for the log module's operation log entry: who ran which operation on what, where and when.
package kd.bos.log.api;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * An operation log entry held as plain fields; of the values set, only the keyword, app id and org
 * id can be read back, and setting any of them has no other effect.
 */
public class OpLogAppInfo extends AppLogInfo {
    private String keyWord;
    private Long userID;
    private String bizAppID;
    private String bizObjID;
    private Long orgID;
    private Date opTime;
    private String clientType;
    private String clientIP;
    private String opKey;
    private String opName;
    private String modifyBillNo;

    /** The description is the bridge's text with the arguments filled in. */
    public void setOpDesc(MultiLangEnumBridge bridge, String... args) {
        setOpDescription(ResManager.loadResFormat(bridge.getDescription(), bridge.getResourceID(),
                bridge.getSystemType(), (Object[]) args));
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public String getBizAppID() {
        return bizAppID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public Long getOrgID() {
        return orgID;
    }

    public void setOrgID(Long orgID) {
        this.orgID = orgID;
    }

    public void setOpTime(Date opTime) {
        this.opTime = opTime;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setOpName(String opKey, String opName) {
        this.opKey = opKey;
        this.opName = opName;
    }

    public void setModifyBillNo(String modifyBillNo) {
        this.modifyBillNo = modifyBillNo;
    }
}
