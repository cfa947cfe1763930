package draronix;

/**
 * 生词数据（phrase ini 的一行）
 */
public class struct_phrase {
	public String phrase;
	public int lindex;
	public int sindex;
	public String soundname;
	public String picname;
}
