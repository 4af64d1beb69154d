package com.taobao.pandora.qos.server;

import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.qos.common.ContextHolder;
import com.taobao.pandora.qos.common.DaemonThreadFactory;
import com.taobao.pandora.qos.common.LoggerInit;
import com.taobao.pandora.qos.common.PandoraQosUtils;
import com.taobao.pandora.qos.protocol.BufferDecoder;
import com.taobao.pandora.qos.protocol.ProtocolDecoder;
import com.taobao.pandora.qos.protocol.ProtocolEncoder;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.oio.OioServerSocketChannelFactory;

public class QOSServer {

    private static ExecutorService bossExecutorService = Executors.newCachedThreadPool(new DaemonThreadFactory(
                                                           "pandora-qos-I/O-boss"));

    private static ExecutorService workerExecutorService = Executors.newCachedThreadPool(new DaemonThreadFactory(
                                                             "pandora-qos-I/O-worker"));

    ServerBootstrap bootstrap;

    Channel parentChannel;

    InetSocketAddress localAddress;

    boolean isInit;

    boolean isStarted;

    private static QOSServer server;

    private QOSServer(int port) {
        this.localAddress = new InetSocketAddress(port);
    }

    public static QOSServer getInstance() {
        if (null == server) {
            server = new QOSServer(ServerInfo.getQosPort());
        }
        return server;
    }

    public void init() {
        if (isInit) {
            return;
        }
        bootstrap = new ServerBootstrap(new OioServerSocketChannelFactory(bossExecutorService, workerExecutorService));
        bootstrap.setOption("reuseAddress", true);
        bootstrap.setOption("child.tcpNoDelay", true);
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {

            public ChannelPipeline getPipeline() throws Exception {
                return Channels.pipeline(BufferDecoder.getInstance(), ProtocolDecoder.getInstance(),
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
            parentChannel = bootstrap.bind(localAddress);
            isStarted = true;
            StringBuilder content=new StringBuilder();
            content.append("[Pandora-QOS] QOS Server started-port: " + ServerInfo.getQosPort()).append("\r\n").append(start_up_print());
            LoggerInit.getLogger().info(content.toString());
            System.out.println(content.toString());
        }
    }

    public void stop() {
        if (isStarted) {
            bossExecutorService.shutdown();
            workerExecutorService.shutdown();
            parentChannel.close();
            bootstrap.releaseExternalResources();
            isStarted = false;
        }
    }
    
    private String start_up_print(){
        StringBuilder sb=new StringBuilder();
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("\t****************************************************************************************\r\n");
        sb.append("\t**                                                                                    **\r\n");
        sb.append("\t**\t                      Pandora Container                                       **\r\n");
        sb.append("\t**                                                                                    **\r\n");
        sb.append("\t**\tPandora Host:     "+PandoraQosUtils.rightPad(ServerInfo.getLocalHost(),60)+"**"+"\r\n");
        sb.append("\t**\tPandora Version:  "+PandoraQosUtils.rightPad(ServerInfo.getPandoraVersion(),60)+"**"+"\r\n");
        sb.append("\t**\tSAR Version:      "+PandoraQosUtils.rightPad(ServerInfo.getSarVersion(),60)+"**"+"\r\n");
        sb.append("\t**\tPackage Time:     "+PandoraQosUtils.rightPad(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ServerInfo.getPackageTime()),60)+"**"+"\r\n");
        sb.append("\t**                                                                                    **\r\n");
        List<Module> modules = ContextHolder.context.getModules();
        if(null!=modules&&!modules.isEmpty()){
            sb.append("\t**\tPlug-in Modules: "+PandoraQosUtils.rightPad(modules.size()+"",61)+"**"+"\r\n");
            sb.append("\t**                                                                                    **\r\n");
            for (Module module : modules) {
                if(module.getModuleState()!=ModuleState.DEPLOYED){
                    continue;
                }
                sb.append("\t**\t   "+PandoraQosUtils.rightPad(module.getName()+" ",50,".")+" "+PandoraQosUtils.rightPad(module.getVersion(),24)+"**"+"\r\n");
            }
            sb.append("\t**                                                                                    **\r\n");
            sb.append("\t**\t[WARNING] All these plug-in modules will override maven pom.xml dependencies. **\r\n"
                    + "\t**\t          See More: http://t.cn/RhtjBZp                                       **\r\n");
        }else{
            sb.append("\t**\tPlug-in Modules: 0                                                            *\r\n");
        }
        sb.append("\t**                                                                                    **\r\n");
        sb.append("\t****************************************************************************************\r\n");
        sb.append("\r\n");
        sb.append("\r\n");
        
        return sb.toString();
    }
    
}
