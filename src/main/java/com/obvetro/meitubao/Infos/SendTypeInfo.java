/*
 * Holds one selectable send option: an Integer named ivPath, a message, an optional
 * MjButtonsInfo.ButtonsDTO, an int type and a new flag. The four constructors each set a different
 * subset of these, and the setters can fill in the rest later.
 */
package com.obvetro.meitubao.Infos;

import java.io.Serializable;

public class SendTypeInfo implements Serializable {
    Integer ivPath;
    String msg;
    MjButtonsInfo.ButtonsDTO buttonsDTO;
    int type;
    boolean isNew;

    /**
     * Leaves type at 0 and buttonsDTO null.
     */
    public SendTypeInfo(Integer ivPath, String msg) {
        this.ivPath = ivPath;
        this.msg = msg;
        this.isNew = false;
    }

    /**
     * Leaves type at 0, so an instance built here cannot be told apart by type from one built by
     * the two-argument constructor.
     */
    public SendTypeInfo(Integer ivPath, String msg, MjButtonsInfo.ButtonsDTO buttonsDTO) {
        this.ivPath = ivPath;
        this.msg = msg;
        this.buttonsDTO = buttonsDTO;
        this.isNew = false;
    }

    /**
     * Leaves buttonsDTO null.
     */
    public SendTypeInfo(Integer ivPath, String msg, int type) {
        this.ivPath = ivPath;
        this.msg = msg;
        this.type = type;
        this.isNew = false;
    }

    /**
     * The only constructor that lets a caller set isNew to true, since the other three always
     * store false.
     */
    public SendTypeInfo(Integer ivPath, String msg, int type, boolean isNew) {
        this.ivPath = ivPath;
        this.msg = msg;
        this.type = type;
        this.isNew = isNew;
    }

    public Integer getIvPath() {
        return ivPath;
    }

    /**
     * The getter and setter names say MjButtonsInfo, but both read and write the ButtonsDTO field.
     */
    public MjButtonsInfo.ButtonsDTO getMjButtonsInfo() {
        return buttonsDTO;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIvPath(Integer ivPath) {
        this.ivPath = ivPath;
    }

    public void setMjButtonsInfo(MjButtonsInfo.ButtonsDTO buttonsDTO) {
        this.buttonsDTO = buttonsDTO;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setType(int type) {
        this.type = type;
    }
}
