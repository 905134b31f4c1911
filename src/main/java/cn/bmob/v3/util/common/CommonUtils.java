/*
 * Runs the given commands in turn with stdout and stderr merged, collects all their output, and
 * reports it together with the last exit status and the first ping-style reply line parsed into
 * size and time.
 */
package cn.bmob.v3.util.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 执行系统命令（如 ping），返回其输出和结果
 */
public final class CommonUtils {

	private static final Pattern REPLY = Pattern.compile("(\\d+) bytes from .*time=([\\d.]+)");

	/**
	 * @return msg：命令输出；status：退出码；datasize：应答字节数；responsetime：应答毫秒数
	 */
	public static Map<String, String> execCommand(String[] commands) {
		Map<String, String> result = new HashMap<String, String>();
		StringBuilder output = new StringBuilder();
		int status = -1;
		try {
			for (String command : commands) {
				// Arguments are split on single spaces with no quoting, so no argument can contain
				// a space.
				Process process = new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				// Output is drained before waitFor so that a full pipe cannot stall the process.
				while ((line = reader.readLine()) != null) {
					output.append(line).append('\n');
				}
				status = process.waitFor();
			}
		} catch (Exception e) {
			output.append(e.getMessage());
		}
		Matcher reply = REPLY.matcher(output);
		boolean replied = reply.find();
		result.put("msg", output.toString().trim());
		result.put("status", String.valueOf(status));
		result.put("datasize", replied ? reply.group(1) : "0");
		// From "64 bytes from host: icmp_seq=1 time=12.6 ms" this gives datasize 64 and
		// responsetime 13 after rounding; with no match both are "0".
		result.put("responsetime", replied ? String.valueOf(Math.round(Double.parseDouble(reply.group(2)))) : "0");
		return result;
	}
}
