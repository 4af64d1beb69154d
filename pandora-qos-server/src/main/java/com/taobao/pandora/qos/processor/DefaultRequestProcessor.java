/*
 * Turns one decoded request into a QOSResponse. doProcess rewrites the request into a
 * CommonCommand, runs it, and folds every outcome into the response instead of throwing. Command
 * names gain a leading underscore before dispatch, and a bye command is answered here without
 * running anything. The response always leaves with the request's client and serialize types,
 * which ProtocolEncoder uses to pick the wire format.
 */
package com.taobao.pandora.qos.processor;

import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.qos.command.AbstractCommand;
import com.taobao.pandora.qos.command.impl.CommonCommand;
import com.taobao.pandora.qos.common.LoggerInit;
import com.taobao.pandora.qos.common.QOSConstants;
import com.taobao.pandora.qos.domain.BadRequest;
import com.taobao.pandora.qos.domain.QOSRequest;
import com.taobao.pandora.qos.domain.QOSResponse;
import com.taobao.pandora.qos.domain.Request;
import com.taobao.pandora.qos.exception.BadRequestException;
import com.taobao.pandora.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultRequestProcessor implements RequestProcessor {

    @Override
    public QOSResponse doProcess(Request request) {
        // The response keeps the request ID; doCommand fills and returns this same object, so the
        // catch blocks below still write into it.
        QOSResponse response = new QOSResponse(request.getRequestID());
        try {
            AbstractCommand command = beforeProcessMessage(request);
            LoggerInit.getLogger().info("Execute Command: {} \n", new Object[]{command});
            response = doCommand(response, command);
        } catch (BadRequestException e) {
            // A BadRequest is answered with an empty command response and no error flag.
            response.setCommandResponse("");
        } catch (Throwable t) {
            // Any other failure, such as an unresolvable signature, a request that fails the
            // QOSRequest cast, or an exception from the command, becomes an error response
            // carrying the throwable's message.
            response.setError(true);
            response.setErrorMsg(t.getMessage());
        } finally {
            // Runs on every path so the encoder still answers in the client's own format after an
            // error.
            response.setClientType(request.getClientType());
            response.setSerializeType(request.getSerializeType());
        }
        LoggerInit.getLogger().info("Response is: {} \n", new Object[]{response.getCommandResponse()});
        return response;
    }

    private AbstractCommand beforeProcessMessage(Request request) throws BadRequestException {
        if (request instanceof BadRequest) {
            throw new BadRequestException("[Pandora-QOS]BadRequest received.");
        }
        // build command from request
        QOSRequest qosRequest = (QOSRequest) request;
        String _commandName = qosRequest.getCommandName();
        // Prefixes an underscore unless the name already has one or is getHelp in any case: vs
        // becomes _vs, while _vs and GETHELP stay as they are. The control-C check below compares
        // the prefixed name.
        if (!_commandName.startsWith("_") && !_commandName.equalsIgnoreCase("getHelp")) {
            _commandName = "_" + _commandName;
        }
        // aliases are the CommandManager's (@CommandAlias)
        if (QOSConstants.CTRL_C_COMMAND_STR.equalsIgnoreCase(_commandName)) {
            _commandName = "_bye";
        }
        // set back command name
        qosRequest.setCommandName(_commandName);

        List<String> commandArgSigs = qosRequest.getParamSigList();
        List<Class<?>> commandArgTypes = new ArrayList<Class<?>>();
        Map<String, Object> commandKV = qosRequest.getParamMap();
        List<Object> commandArgs = qosRequest.getParamList();
        // Each signature must name a loadable class; types are resolved in order so
        // commandArgTypes lines up with the positional arguments.
        for (int i = 0; i < commandArgSigs.size(); i++) {
            try {
                commandArgTypes.add(Class.forName(commandArgSigs.get(i)));
            } catch (ClassNotFoundException e) {
                // illegal input, answered as an error
                throw new IllegalArgumentException("[Pandora-QOS]" + commandArgSigs.get(i) + " cannot be resolved to a type");
            }
        }
        CommonCommand command = new CommonCommand(qosRequest.getModuleName(), qosRequest.getInvokerName(),
                qosRequest.getCommandName(), commandArgTypes, commandArgs, commandKV);
        command.setClient(request.getClient());
        return command;
    }

    private QOSResponse doCommand(QOSResponse response, AbstractCommand command) throws PandoraException {
        String commandName = null;
        Object commandResponse = null;
        // A null command or blank name gives the Illegal command. error; _bye returns the farewell
        // text without executing; anything else runs with the command's module set first, which a
        // forward result may then replace.
        if (null == command || StringUtils.isBlank(commandName = command.getCommandName())) {
            response.setError(true);
            response.setErrorMsg("Illegal command.");
        } else if ("_bye".equalsIgnoreCase(commandName)) {
            commandResponse = "-pandora: Good Bye!";
        } else {
            response.setModuleName(command.getModuleName());
            commandResponse = command.execute();
            // "forward://<module>" (cd) makes that module the connection's current one
            if (commandResponse instanceof String && ((String) commandResponse).startsWith(QOSConstants.FORWARD)) {
                commandResponse = ((String) commandResponse).substring(QOSConstants.FORWARD.length());
                response.setModuleName((String) commandResponse);
            }
        }
        response.setCommandResponse(commandResponse);
        return response;
    }
}
