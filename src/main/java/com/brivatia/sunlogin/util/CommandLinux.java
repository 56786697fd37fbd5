/*
 * Builds shell command lines (cp, chmod 777, kill -9, ps piped to grep) as strings and runs them
 * through ShellProcess, with or without root. It also finds a process id by matching ps output
 * against a name. searchAndKill chains the two: searchImpl supplies the pid and killCommand ends
 * that process.
 */
package com.brivatia.sunlogin.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 构造linux命令工具类或字符串常用操作类
 */
public class CommandLinux {

	/**
	 * 20.复制命令
	 * cp test/log2014.log test3/
	 * 说明：复制文件, 复制目录: cp /opt/test . -r 
	 *
	 * @param source  源目录
	 * @param dest 目标目录
	 * @param isroot root权限
	 * @return
	 */
	public static String  copyCommand(String source, String dest, boolean isroot) {
		// Arguments are appended with one space and no quoting or escaping, so they reach
		// ShellProcess exactly as given.
		StringBuffer item = new StringBuffer();
		item.append("cp ");
		item.append(source);
		item.append(" ");
		item.append(dest);
		return ShellProcess.executeCommand(item.toString(), isroot);
	}

	/**
	 * 30.  chmod命令
	 * chmod 777 filename
	 *
	 * @param filename
	 * @return
	 */
	public static String chmodCommand(String filename, boolean isroot) {
		StringBuffer item = new StringBuffer();
		item.append("chmod 777 ");
		item.append(filename);
		return ShellProcess.executeCommand(item.toString(), isroot);
	}

	/**
	 * 80.执行命令
	 *
	 * @param command
	 */
	public static String execCommand(String command, boolean isroot){
		if(isroot)
			return ShellProcess.executeCommand(command, true);
		else
			return ShellProcess.executeCommand(command, false);
	}
	
	public static void execCommandNoResult(String command, boolean isroot){
		if(isroot)
			ShellProcess.executeCommandNoResult(command, true);
		else
			ShellProcess.executeCommandNoResult(command, false);
	}

	/**
	 * 90.linux 查找so进程
	 */
	public static HashMap<String, String> querySoCommand(boolean isroot){
		return ShellProcess.execCommand("ps | grep oray",isroot);
	}

	/**
	 * 获取完整路径文件名
	 *
	 * @param source
	 * @return
	 */
	public static String findFilename(String source) {
		// With no slash, lastIndexOf gives -1 and the whole trimmed string comes back, and a
		// trailing slash gives an empty name. Example: " /data/a.so " gives a.so.
		source = source.trim();
		int offset = source.lastIndexOf("/");
		String fileName = source.substring(offset+1);
		System.out.println("fileName = "+fileName);
		return fileName;
	}

	/**
	 * 结束命令
	 * kill -9 1999
	 *
	 * @param pid 杀死对应的进程编号
	 */
	public static void  killCommand(String pid, boolean isroot){
		StringBuffer item = new StringBuffer();
		item.append("kill -9 ");
		item.append(pid);
		ShellProcess.executeCommand(item.toString(), isroot);
	}
	
	public static void searchAndKill(String cmd, String soName, boolean isPrivileged){
		try {
			LogUtil.i("SunloginClient", "enter search and kill command:"+soName);
			int pid = searchImpl(cmd, soName, isPrivileged);
			// pid stays -1 when nothing matches or the search fails, so only a found process is
			// killed.
			if (pid > 0) {
				killCommand(Integer.toString(pid), isPrivileged);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int search(String cmd, String soName, boolean isPrivileged){
		return searchImpl(cmd,soName,isPrivileged);
	}
	/**
	 * Each map entry's key is parsed as the pid and its value is checked for soName, and the first
	 * match wins. HashMap order is unspecified, so which of several matching processes comes back
	 * is not fixed. The privileged pass runs only when isPrivileged is set and the plain pass
	 * found nothing. The result is -1 when nothing matches or anything throws.
	 */
	private static int searchImpl(String cmd, String soName, boolean isPrivileged){
		int pid = -1;
		try {
			LogUtil.d("SunloginClient", "enter search command:"+soName);
			cmd = "ps | grep " + cmd;
            /* 先以普通权限查找，找不到时再以特权查找 */
			{
				HashMap<String, String> items = ShellProcess.execCommand(cmd, false);
				for(Map.Entry<String, String> item :items.entrySet()){
					String content = item.getValue();
					if(content.contains(soName)){
						pid = DataFormatUtils.string2Int(item.getKey());
						return pid;
					}
				}
			}
			if(isPrivileged){
				HashMap<String, String> items =  ShellProcess.execCommand(cmd, isPrivileged);
				for(Map.Entry<String, String> item :items.entrySet()){
					String content = item.getValue();
					if (content.contains(soName)) {
						pid = DataFormatUtils.string2Int(item.getKey());
						return pid;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pid;
	}
}
