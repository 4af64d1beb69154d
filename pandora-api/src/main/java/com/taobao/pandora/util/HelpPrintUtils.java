/*
 * Renders a text table of an object's commands, each from a public method whose name starts with
 * an underscore and returns String. A command's rows show its path, its Description text and
 * optionally its parameters. Cells are padded to a fixed width, and long descriptions and
 * parameter texts wrap onto extra rows. A dashed rule closes every block, and flags choose whether
 * a top rule and title row come first, so separate calls can be appended into one table.
 */
package com.taobao.pandora.util;

import com.taobao.pandora.api.CommandInvoker;
import com.taobao.pandora.api.annotation.Description;
import com.taobao.pandora.api.annotation.Parameter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HelpPrintUtils {
	/**
	 * Returns "NULL" for a null object. For a CommandInvoker the path is its name, a slash and the
	 * method name without the underscore, e.g. thread/_dump shows as thread/dump; other objects
	 * show just the name.
	 */
	public static final String formate(final Object commandObject , int column, boolean outputTableName , boolean headLine, boolean outputParam) {
		if(commandObject == null){
			return "NULL";
		}
		String commandName = "";
		if (commandObject instanceof CommandInvoker) {
			commandName = ((CommandInvoker) commandObject).getName() + "/";
		}
		// Two columns, or three with parameters, giving the pattern |%1$s|%2$s| or
		// |%1$s|%2$s|%3$s|.
		int size = outputParam ? 3 : 2;
		StringBuilder formate = new StringBuilder();
		formate.append("|");
		for (int i = 1; i < size + 1; i++) {
			formate.append("%" + i + "$s|");
		}
		String formatePattern = formate.toString();
		StringBuilder content = new StringBuilder();
		// A rule spans size cells of column chars plus size+1 bars, e.g. (32+1)*3+1 = 100 for
		// column 32 with parameters.
		int lineSize = (column + 1) * size + 1;
		if(headLine){
			for (int i = 0; i < lineSize; i++) {
				content.append("-");
			}
			content.append("\n");
		}
		if (outputTableName) {
			List<String> keyList = new ArrayList<String>(3);
			keyList.add("(invoker/)cmd");
			keyList.add("description");
			if (outputParam) {
				keyList.add("parameters");
			}
			List<String> keyLabelList = new ArrayList<String>();
			for (String key : keyList) {
				keyLabelList.add(StringUtils.center(key, column));
			}
			String tableName = String.format(formatePattern, keyLabelList.toArray(new Object[0]));
			content.append(tableName).append("\n");
			for (int i = 0; i < lineSize; i++) {
				content.append("-");
			}
			content.append("\n");
		}

		for (Method m : commandObject.getClass().getMethods()) {
			if (m.getName().startsWith("_") && m.getReturnType() == String.class) {
				String command = null;
				List<String> valueLabelList = new ArrayList<String>();
				List<String> descLabelList = new ArrayList<String>();
				String commandInvokerUrl = commandName + m.getName().substring(1);
				command = StringUtils.rightPad(commandInvokerUrl, column);
				// desc
				Description desc = m.getAnnotation(Description.class);
				String descStr = StringUtils.rightPad((desc == null) ? "" : desc.value(), column);
				// Padded descriptions longer than a cell are cut into column-wide slices with the
				// last one padded; e.g. 70 chars at column 32 give slices 0-32, 32-64 and 64-70,
				// so three rows.
				if (descStr.length() > column) {
					int end = 0;
					for (int i = 0; i < descStr.length(); i = i + column) {
						end = i + column;
						if (end > descStr.length()) {
							end = descStr.length();
						}
						descLabelList.add(StringUtils.rightPad(descStr.substring(i, end), column));
					}
				} else {
					descLabelList.add(descStr);
				}
				if (outputParam) {
					int paramCount = 0;
					if (m.getParameterTypes() != null && m.getParameterTypes().length > 0) {
						paramCount = m.getParameterTypes().length;
					}
					// Without parameters, rows are built as flat triples (command or blank,
					// description slice, blank) and then taken size at a time, so only the first
					// row names the command.
					if (paramCount == 0) {
						int descLength = descLabelList.size();
						boolean first = true;
						for (int i = 0; i < descLength; i++) {
							if (first) {
								valueLabelList.add(command);
								valueLabelList.add(descLabelList.get(i));
								valueLabelList.add(StringUtils.rightPad("", column));
								first = false;
							} else {
								valueLabelList.add(StringUtils.rightPad("", column));
								valueLabelList.add(descLabelList.get(i));
								valueLabelList.add(StringUtils.rightPad("", column));
							}
						}
						for (int i = 0; i < valueLabelList.size(); i = i + size) {
							List<String> lvalueLabelList = valueLabelList.subList(i, i + size);
							String row = String.format(formatePattern,
									lvalueLabelList.toArray(new Object[0]));
							content.append(row).append("\n");
						}
					}
					else {
						// param
						boolean first = true;
						Annotation[][] annos = m.getParameterAnnotations();
						List<String> paramLabelList = new ArrayList<String>();
						for (int i = 0; i < annos.length; i++) {
							String paramStr;
							Parameter parameterAnno = null;
							// Only the first @Parameter counts. Unannotated parameters show their
							// type's class name, e.g. java.lang.String.
							for (int j = 0; j < annos[i].length; j++) {
								if ((annos[i][j]) instanceof Parameter) {
									parameterAnno = (Parameter) annos[i][j];
									break;
								}
							}
							if (parameterAnno == null) {
								paramStr = StringUtils
										.rightPad(m.getParameterTypes()[i].getName(), column);
							} else {
								paramStr = StringUtils.rightPad(parameterAnno.name() + " : "
										+ parameterAnno.description(), column);
							}
							// A full first slice is followed by slices of column-4 chars behind
							// four spaces, so every line stays column wide; e.g. 60 chars at
							// column 32 give 32 chars, then four spaces and the remaining 28.
							if (paramStr.length() > column) {
								int end =0;
								boolean paramFirst = true;
								for (int j = 0; j < paramStr.length(); j = end) {
									end= j + (paramFirst ? column : column - 4);
									if (end > paramStr.length()) {
										end = paramStr.length();
									}
									if (paramFirst) {
										paramLabelList.add(StringUtils.rightPad(
												paramStr.substring(j, end), column));
										paramFirst = false;
									}else {
										paramLabelList.add("    "+StringUtils.rightPad(
												paramStr.substring(j, end), column- 4));
									}
								}
							} else {
								paramLabelList.add(paramStr);
							}
						}
						// Slices of all parameters are stacked in order, and rows run to the
						// longer of these and the description slices; the shorter column gets
						// blank cells.
						int maxLine = (descLabelList.size() > paramLabelList.size()? descLabelList.size():paramLabelList.size());
						for(int i = 0 ; i < maxLine ; i++){
							String paramLine;
							if(i < paramLabelList.size()){
								paramLine = paramLabelList.get(i);
							}else{
								paramLine = StringUtils.rightPad("", column);
							}
							String descLine;
							if(i < descLabelList.size()){
								descLine = descLabelList.get(i);
							}else{
								descLine = StringUtils.rightPad("", column);
							}
							// valueLabelList is still empty on the first row, so it formats
							// exactly the command, description and parameter cells.
							if(first){
								valueLabelList.add(command);
								valueLabelList.add(descLine);
								valueLabelList.add(paramLine);
								String row = String.format(formatePattern,
										valueLabelList.toArray(new Object[0]));
								content.append(row).append("\n");
								first = false;
							}else{
								List<String> tempValueLabelList = new ArrayList<String>(3);
								tempValueLabelList.add(StringUtils.rightPad("", column));
								tempValueLabelList.add(descLine);
								tempValueLabelList.add(paramLine);
								String row = String.format(formatePattern,
										tempValueLabelList.toArray(new Object[0]));
								content.append(row).append("\n");
								first = false;
							}
						}
					}
					
				} else {
					// Only the first line carries the command name, as with the parameters column.
					for (int i = 0; i < descLabelList.size(); i++) {
						String row = String.format(formatePattern,
								i == 0 ? command : StringUtils.rightPad("", column), descLabelList.get(i));
						content.append(row).append("\n");
					}
				}

				
				// The closing rule also separates blocks from consecutive invokers that the caller
				// appends.
				for (int i = 0; i < lineSize; i++) {
					content.append("-");
				}
				content.append("\n");
			}

		}
		return content.toString();
	}
}
