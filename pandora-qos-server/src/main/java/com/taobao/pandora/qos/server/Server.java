/*
 * Singleton QOS command server on netty 3 blocking (OIO) socket channels. getInstance creates the
 * one instance on its first call, with the port taken from the system property
 * QOSConstants.PROPERTY_PORT or the default. init builds the bootstrap and pipeline factory, start
 * binds the port (calling init first if needed), and stop closes everything. The isInit and
 * isStarted flags make repeated init and start calls do nothing. The boss and worker pools are
 * static fields created when the class loads.
 */
package com.taobao.pandora.qos.server;

import com.taobao.pandora.qos.common.DaemonThreadFactory;
import com.taobao.pandora.qos.common.LoggerInit;
import com.taobao.pandora.qos.common.QOSConstants;
import com.taobao.pandora.qos.protocol.BufferDecoder;
import com.taobao.pandora.qos.protocol.ProtocolDecoder;
import com.taobao.pandora.qos.protocol.ProtocolEncoder;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.oio.OioServerSocketChannelFactory;

/**
 * The QOS command server (netty 3, blocking I/O): one pipeline per connection that frames
 * telnet lines, HTTP GETs and binary QOSRequests and answers them through the CommandExecutor.
 */
public class Server {

    /**
     * With OIO, each accepted connection gets its own worker thread, and a cached pool creates
     * threads as they are needed.
     */
    private static ExecutorService bossExecutorService = Executors.newCachedThreadPool(new DaemonThreadFactory(
                                                           "pandora-qos-I/O-boss"));

    private static ExecutorService workerExecutorService = Executors.newCachedThreadPool(new DaemonThreadFactory(
                                                             "pandora-qos-I/O-worker"));

    /**
     * Stays null until init runs; parentChannel likewise stays null until start binds.
     */
    ServerBootstrap bootstrap;

    Channel parentChannel;

    InetSocketAddress localAddress;

    boolean isInit;

    boolean isStarted;

    private String welcome;

    private static Server server;

    /**
     * InetSocketAddress(int) uses the wildcard address, so the server listens on all local
     * interfaces.
     */
    private Server(int port) {
        this.localAddress = new InetSocketAddress(port);
    }

    public static Server getInstance() {
        if (null == server) {
            // Integer.getInteger falls back to the default when the property is missing or not a
            // valid integer.
            server = new Server(Integer.getInteger(QOSConstants.PROPERTY_PORT, QOSConstants.DEFAULT_PORT));
        }
        return server;
    }

    /**
     * Reports the configured port from localAddress, not one read from the bound channel.
     */
    public int getPort() {
        return localAddress.getPort();
    }

    /**
     * The text each connection gets first.
     */
    public String getWelcome() {
        return welcome;
    }

    public void setWelcome(String welcome) {
        this.welcome = welcome;
    }

    public void init() {
        if (isInit) {
            return;
        }
        bootstrap = new ServerBootstrap(new OioServerSocketChannelFactory(bossExecutorService, workerExecutorService));
        // reuseAddress lets a restarted server bind the port while old connections are still in
        // TIME_WAIT. The "child." prefix applies tcpNoDelay to accepted connections, so short
        // replies are sent without Nagle delay.
        bootstrap.setOption("reuseAddress", true);
        bootstrap.setOption("child.tcpNoDelay", true);
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {

            // Incoming bytes pass BufferDecoder, then ProtocolDecoder, then QOSServerMainHandler.
            // Writes from the handler travel toward the head and pass only ProtocolEncoder. The
            // decoder and encoder are shared instances across pipelines; only BufferDecoder is
            // created per pipeline.
            public ChannelPipeline getPipeline() throws Exception {
                // a FrameDecoder keeps the bytes of one connection, so each pipeline needs its own
                return Channels.pipeline(new BufferDecoder(), ProtocolDecoder.getInstance(),
                        new QOSServerMainHandler(), ProtocolEncoder.getInstance());
            }

        });
        isInit = true;
    }

    public void start() {
        if (!isInit) {
            init();
        }
        if (!isStarted) {
            // ServerBootstrap.bind throws ChannelException when the port cannot be bound, so
            // isStarted is set only after a successful bind.
            parentChannel = bootstrap.bind(localAddress);
            isStarted = true;
            LoggerInit.getLogger().info("[Pandora-QOS] QOS Server started-port: " + getPort());
        }
    }

    public void stop() {
        if (isStarted) {
            // The pools stop taking new tasks, the listening channel is closed, and
            // releaseExternalResources then releases the channel factory's executors. isInit stays
            // true, so a later start reuses this bootstrap.
            bossExecutorService.shutdown();
            workerExecutorService.shutdown();
            parentChannel.close();
            bootstrap.releaseExternalResources();
            isStarted = false;
        }
    }

}
