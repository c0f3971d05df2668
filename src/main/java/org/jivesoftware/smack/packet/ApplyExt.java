/*
 * An IQ extension that carries a friend or group application. It holds an apply method, an apply
 * status and a map of named string parameters. getChildElementXML writes these as a query element
 * in the jabber:iq:rosterext namespace: method and status become attributes, and each parameter
 * becomes a child element whose text is XML-escaped. The static parsers turn attribute strings
 * back into enum values, ignoring case, and return null for any name they do not handle.
 */
package org.jivesoftware.smack.packet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 好友及群申请的IQ扩展
 */
public class ApplyExt extends IQ {
    /**
     * Each key is written directly as an element tag name, with no escaping. Child order follows
     * HashMap iteration, so it is not fixed.
     */
    private Map<String, String> param = new HashMap<String, String>();
    /**
     * 申请方式
     */
    private ApplyMethod applyMethod = ApplyMethod.rosterApply;
    /**
     * 申请状态
     */
    private ApplyStatus applyStatus = ApplyStatus.apply;

    /**
     * A new instance starts as rosterApply/apply until the setters change it.
     */
    public ApplyExt() {
    }

    public enum ApplyMethod {
        /**
         * 邀请加群
         */
        groupInvite,
        /**
         * 请求加群
         */
        groupApply,
        /**
         * 添加好友
         */
        rosterApply,

        /**
         * 群
         */
        group,

        /**
         * 好友
         */
        roster
    }

    public enum ApplyStatus {
        /**
         * 申请
         */
        apply,
        /**
         * 同意
         */
        agree,
        /**
         * 拒绝
         */
        refuse,

        /**
         * 忽略
         */
        ignore,
        /**
         * 进群
         */
        goin,
        /**
         * 删除
         */
        delete,
        /**
         * 踢人
         */
        kicking,
        /**
         * 退群
         */
        quitgroup,
        /**
         * 解散
         */
        dismiss
    }

    public ApplyMethod getApplyMethod() {
        return applyMethod;
    }

    public void setApplyMethod(ApplyMethod applyMethod) {
        this.applyMethod = applyMethod;
    }

    public ApplyStatus getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(ApplyStatus applyStatus) {
        this.applyStatus = applyStatus;
    }

    public void putParam(final String name, final String value) {
        param.put(name, value);
    }

    /**
     * Returns the live map, so changes made through it appear in later XML output.
     */
    public Map<String, String> getParam() {
        return param;
    }

    public String getParam(String name) {
        return param.get(name);
    }

    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"jabber:iq:rosterext\"");
        // Enums are appended by their constant name, e.g. applyMethod="rosterApply".
        buf.append(" applyMethod=\"").append(applyMethod).append("\"");
        buf.append(" applyStatus=\"").append(applyStatus).append("\"");
        buf.append(">");
        for (Iterator<String> i = param.keySet().iterator(); i.hasNext(); ) {
            String name = i.next();
            String value = getParam(name);
            buf.append("<").append(name).append(">");
            // The value is escaped but the tag name is not; a value "a&b" is written as a&amp;b.
            buf.append(StringUtils.escapeForXML(value.toString()));
            buf.append("</").append(name).append(">");
        }
        buf.append("</query>");
        return buf.toString();
    }

    /**
     * Only groupInvite, rosterApply and groupApply are recognised. "group", "roster", unknown
     * strings and null all give null, while "GROUPAPPLY" gives groupApply.
     */
    public static ApplyMethod fromApplyMethodString(String applyMethod) {
        ApplyMethod result = null;
        if (applyMethod != null) {
            if (ApplyMethod.groupInvite.toString().equalsIgnoreCase(applyMethod)) {
                result = ApplyMethod.groupInvite;
            } else if (ApplyMethod.rosterApply.toString().equalsIgnoreCase(applyMethod)) {
                result = ApplyMethod.rosterApply;
            } else if (ApplyMethod.groupApply.toString().equalsIgnoreCase(applyMethod)) {
                result = ApplyMethod.groupApply;
            }
        }
        return result;
    }

    /**
     * Only apply, agree, refuse, delete and ignore are recognised. goin, kicking, quitgroup,
     * dismiss, unknown strings and null all give null.
     */
    public static ApplyStatus fromApplyStatusString(String applyStatus) {
        ApplyStatus result = null;
        if (applyStatus != null) {
            if (ApplyStatus.apply.toString().equalsIgnoreCase(applyStatus)) {
                result = ApplyStatus.apply;
            } else if (ApplyStatus.agree.toString().equalsIgnoreCase(applyStatus)) {
                result = ApplyStatus.agree;
            } else if (ApplyStatus.refuse.toString().equalsIgnoreCase(applyStatus)) {
                result = ApplyStatus.refuse;
            } else if (ApplyStatus.delete.toString().equalsIgnoreCase(applyStatus)) {
                result = ApplyStatus.delete;
            } else if (ApplyStatus.ignore.toString().equalsIgnoreCase(applyStatus)) {
                result = ApplyStatus.ignore;
            }
        }
        return result;
    }
}
