/*
 * Command-line tool that attaches over JMX to the local JVM named by the pid property and runs one
 * command, preload or shutdown. A watchdog thread starts first; init then stores the connection in
 * server, and execute resolves the Command and invokes it through that connection. Any failure
 * prints the trace and usage, then exits with -1.
 */
package com.taobao.pandora.boot.loader.jmx;

import com.taobao.pandora.boot.loader.jmx.cmd.Command;

import javax.management.MBeanServerConnection;

public class Executor {

  private static final String EXIT_TIMEOUT = "exit.timeout";

  private static int defaultExitTimeout = 30;

  private static JmxLocalConnector connector = new JmxLocalConnector();

  private static MBeanServerConnection server;

  private static String projectName;

  public static void main(String[] args) {
    try {
      // Started before init so that a hanging connect or invoke is bounded by the timeout too.
      startTimeoutExitThread();
      init();
      // With no arguments this throws ArrayIndexOutOfBoundsException, which the catch turns into
      // usage output and exit -1.
      String operate = args[0];
      execute(operate);
    } catch (Throwable e) {
      e.printStackTrace();
      help();
      System.exit(-1);
    } finally {
      connector.disConnect();
    }

  }

  private static void help() {
    System.out.println();
    System.out.println();
    System.out
        .println("Usage: java -Dpid=${pid} -Dproject.name=${project.name} -classpath /path/to/your/project com.taobao.pandora.boot.loader.jmx.Executor preload|shutdown");
  }

  private static void init() throws Exception {
    projectName = System.getProperty("project.name", "default");

    if (projectName == null) {
      throw new InstantiationException("-Dproject.name should be set");
    }

    String servicePid = System.getProperty("pid");
    if (servicePid == null) {
      throw new InstantiationException("-Dpid should be set");
    }

    server = connector.connect(servicePid);

  }

  private static Object execute(String operate) throws Exception {
    Command command = Command.getLocalCommand(operate, projectName);
    if (command != null) {
      return command.execute(server);
    }
    throw new IllegalArgumentException("Can't find Command for operate: " + operate);
  }

  private static void startTimeoutExitThread() {

    Thread thread = new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          // A missing or unparsable exit.timeout keeps 30 seconds; for example -Dexit.timeout=5
          // sleeps 5000 ms.
          defaultExitTimeout = Integer.parseInt(System.getProperty(EXIT_TIMEOUT, ""
                                                                                 + defaultExitTimeout));
        } catch (Throwable t) {
          t.printStackTrace();
        }

        try {
          Thread.sleep(defaultExitTimeout * 1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        } finally {
          // Runs once the sleep ends or is interrupted, so the process exits whenever the watchdog
          // wakes.
          System.err.println("Execute timeout, exit directly");
          System.exit(-1);
        }
      }
    });

    // Daemon, so a normal return from main lets the JVM end without waiting out the timeout.
    thread.setDaemon(true);
    thread.start();

  }

}
