/*
 * Serves a line-based QoS console over Netty 3, one channel per client. On connect, it refuses
 * non-loopback peers unless the pandora.accept.foreign.ip system property is true; otherwise it
 * writes the server's welcome text. Each decoded Request gets the client address and a default
 * module name, then goes to the processor. The response is written back and the handler waits for
 * that write to finish before afterProcessMessage decides whether to close the channel. The module
 * named by the last response is kept in globalModuleName and becomes the default for later
 * requests that name none, so a module choice carries across commands.
 */
package com.taobao.pandora.qos.server;

import com.taobao.pandora.qos.common.LoggerInit;
import com.taobao.pandora.qos.common.PandoraQosUtils;
import com.taobao.pandora.qos.common.QOSConstants;
import com.taobao.pandora.qos.domain.QOSRequest;
import com.taobao.pandora.qos.domain.QOSResponse;
import com.taobao.pandora.qos.domain.Request;
import com.taobao.pandora.qos.exception.PandoraQOSException;
import com.taobao.pandora.qos.processor.DefaultRequestProcessor;
import com.taobao.pandora.qos.processor.RequestProcessor;
import com.taobao.pandora.util.StringUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.CountDownLatch;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class QOSServerMainHandler extends SimpleChannelUpstreamHandler {

    private String globalModuleName = QOSConstants.QOS_MODULE_NAME;

    private RequestProcessor processor = null;
    
    /**
     * Read once at class load. Boolean.valueOf gives true only for "true" in any case, so foreign
     * clients are refused when the property is unset or holds any other value.
     */
    private static boolean acceptForeignIp = Boolean.valueOf(System.getProperty("pandora.accept.foreign.ip","false"));

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // A fresh processor is made on every connect, replacing whatever this handler held before.
        processor = new DefaultRequestProcessor();

        try {
            SocketAddress remoteAddress = e.getChannel().getRemoteAddress();
            String clientIp=remoteAddress.toString();
            LoggerInit.getLogger().info("[Pandora-QoS] " + clientIp + " login.");
            
            // A refused peer gets a short notice and a close, and the method returns before any
            // welcome text is sent.
            if (!acceptForeignIp && !isLoopback(remoteAddress)) {
                ChannelBuffer cb = ChannelBuffers.wrappedBuffer("\nForeign Ip Not Permitted.\n".getBytes());
                e.getChannel().write(cb);
                e.getChannel().close();
                return;
            }

            // the text QosService set: host, versions and the first prompt
            String content = Server.getInstance().getWelcome();
            // getBytes uses the platform default charset.
            ChannelBuffer cb = ChannelBuffers.wrappedBuffer(content.getBytes());
            e.getChannel().write(cb);
        } catch (Exception exception) {
            // Any failure is wrapped and rethrown, so it reaches exceptionCaught through Netty.
            throw new PandoraQOSException("[Pandora-QOS] Error when print welcome word to client",
                exception);
        }
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        try {
            // Covers a message that arrives on a handler whose channelConnected never set the
            // processor.
            if(processor==null){
                processor=new DefaultRequestProcessor();
            }
            afterProcessMessage(e, processMessage(e));
        } catch (Exception ex) {
            throw new PandoraQOSException("[Pandora-QOS] Error when process message: " + e.getMessage(),
                ex);
        }
    }

    QOSResponse processMessage(MessageEvent e) throws Exception {
        Request request = (Request) e.getMessage();
        // A null message yields a null response, which afterProcessMessage treats as nothing to
        // do.
        if (null == request) {
            return null;
        }

        request.setClient(e.getChannel().getRemoteAddress());
        // With globalModuleName "qos" and a blank request module, the request goes to "qos"; a
        // blank global falls back to QOS_MODULE_NAME.
        if (StringUtils.isBlank(request.getModuleName())) {
            request.setModuleName(PandoraQosUtils.defaultIfBlank(globalModuleName, QOSConstants.QOS_MODULE_NAME));
        }

        QOSResponse response = processor.doProcess(request);

        // If a command replies with module "x", later blank-module requests default to "x" until a
        // response names another module.
        if (!StringUtils.isBlank(response.getModuleName())) {
            //改变默认的模块
            globalModuleName = response.getModuleName();
        } else {
            //保持或者使用qos模块
            response.setModuleName(globalModuleName);
        }

        Channel ch = e.getChannel();
        if (ch.isOpen()) {
            ChannelFuture f = ch.write(response);
            // The latch blocks this thread until the write future completes, whether it succeeded
            // or failed, so the whole response is out before the channel may be closed below.
            final CountDownLatch ccl = new CountDownLatch(1);
            f.addListener(new ChannelFutureListener() {

                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    ccl.countDown();
                }

            });
            ccl.await();
        }
        return response;
    }

    /**
     * Closes the channel after a "_bye" command (case-insensitive), after a CLOSE command
     * response, or for any request whose client type is 3.
     */
    void afterProcessMessage(MessageEvent e, QOSResponse response) throws Exception {
        if (null == response) {
            return;
        }
        Channel ch = e.getChannel();
        Request request = (Request) e.getMessage();
        if(request==null){
            return;
        }

        if(request instanceof QOSRequest){
            String commandName=((QOSRequest)request).getCommandName();
            // "close!" is a command's request to close the connection (quit)
            if ("_bye".equalsIgnoreCase(commandName) || QOSConstants.CLOSE.equals(response.getCommandResponse())) {
                closeChannel(ch);
                return;
            }
        }
        
        if(request.getClientType()==3){
            closeChannel(ch);
            return;
        }

    }

    /**
     * Returns false for non-IP socket addresses and for unresolved ones, where getAddress is null,
     * so such peers count as foreign.
     */
    private static boolean isLoopback(SocketAddress address) {
        if (!(address instanceof InetSocketAddress)) {
            return false;
        }
        InetAddress inetAddress = ((InetSocketAddress) address).getAddress();
        return inetAddress != null && inetAddress.isLoopbackAddress();
    }

    /**
     * Close errors are only logged, so a failed close never surfaces from afterProcessMessage.
     */
    private void closeChannel(Channel ch) {
        try {
            if (ch.isOpen()) {
                ch.close();
            }
        } catch (Exception exception) {
            LoggerInit.getLogger().warn("[Pandora-QOS] Exception when close channel", exception);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        LoggerInit.getLogger().warn("[Pandora-QOS] Error when process request", e.getCause());
        // The event is still passed on upstream after logging.
        super.exceptionCaught(ctx, e);
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        LoggerInit.getLogger().info("[Pandora-QOS] Client quit: " + e.getChannel().getRemoteAddress());
    }

}
