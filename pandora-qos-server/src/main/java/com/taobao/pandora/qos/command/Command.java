package com.taobao.pandora.qos.command;

import com.taobao.pandora.common.exception.PandoraException;

/**
 * Command 是执行命令行介质。
 *
 * @description Command 描述范围很宽泛, 可以是 Shell Command, Java Object, etc.
 */
public interface Command {

    /**
     * 执行命令, 并返回结果。
     *
     * @return 执行结果
     * @throws PandoraException
     */
    Object execute() throws PandoraException;
}
