/*
 * Stand-in for Luban's OnRenameListener (the library is served by no registry): names the compressed
 * file, given the source file's path.
 */
package top.zibin.luban;

public interface OnRenameListener {
	String rename(String filePath);
}
