package com.taobao.pandora.boot.loader.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The System.out or System.err that SystemPrintUtil installs: text printed through it goes to the
 * {@link SystemPrintLogger}, which adds the caller's location. Each print method calls the logger
 * itself, so the caller stays at the logger's stack depth.
 */
public class PassThroughPrintStream extends PrintStream {

  private final SystemPrintLogger logger;

  public PassThroughPrintStream(final SystemPrintLogger logger) {
    super(new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        logger.write(b);
      }
    });
    this.logger = logger;
  }

  @Override
  public void print(String s) {
    logger.print(String.valueOf(s));
  }

  @Override
  public void print(Object obj) {
    logger.print(String.valueOf(obj));
  }

  @Override
  public void println() {
    logger.println("");
  }

  @Override
  public void println(String x) {
    logger.println(String.valueOf(x));
  }

  @Override
  public void println(Object x) {
    logger.println(String.valueOf(x));
  }

  @Override
  public void write(int b) {
    logger.write(b);
  }

  @Override
  public void write(byte[] buf, int off, int len) {
    logger.write(buf, off, len);
  }
}
