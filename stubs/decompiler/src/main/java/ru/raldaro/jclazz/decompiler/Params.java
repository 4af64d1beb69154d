package ru.raldaro.jclazz.decompiler;

/**
 * Option strings compared as written; changing one changes the accepted option.
 */
public interface Params {
	String HELP = "--help";
	String EXTENSION = "-ext";
    String WITH_LINE_NUMBERS = "--ln";
}
