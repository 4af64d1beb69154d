/*
 * Plain holder for one command request: name, invoker, positional parameters, their type names,
 * and named parameters. It adds only getters and setters to the id, types, module and client kept
 * by Request.
 */
package com.taobao.pandora.qos.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A command for a module: [module/][invoker/]command with positional parameters (paramList, their
 * type names in paramSigList) or, for an invoker, named ones (paramMap).
 */
public class QOSRequest extends Request {

    private static final long serialVersionUID = -7650404436505187402L;

    /**
     * No default, so it stays null until setCommandName is called.
     */
    private String commandName;

    /**
     * Defaults to the empty string rather than null, so a request without an invoker can be tested
     * for blankness without a null check.
     */
    private String invokerName = "";

    /**
     * All three collections start empty and non-null, so a request without parameters can be read
     * directly. The setters replace them with whatever is passed, null included.
     */
    private List<Object> paramList = new ArrayList<Object>();

    /**
     * Each entry is the type name of the paramList entry at the same index, so the two lists must
     * be kept the same length and order.
     */
    private List<String> paramSigList = new ArrayList<String>();

    private Map<String, Object> paramMap = new HashMap<String, Object>();

    public QOSRequest(long requestID) {
        super(requestID);
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getInvokerName() {
        return invokerName;
    }

    public void setInvokerName(String invokerName) {
        this.invokerName = invokerName;
    }

    public List<Object> getParamList() {
        return paramList;
    }

    public void setParamList(List<Object> paramList) {
        this.paramList = paramList;
    }

    public List<String> getParamSigList() {
        return paramSigList;
    }

    public void setParamSigList(List<String> paramSigList) {
        this.paramSigList = paramSigList;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }
}
