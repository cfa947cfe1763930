package draronix;

/**
 * 单词数据（word ini 的一行）
 */
public class struct_word {
	public String word;
	public int lindex;
	public int sindex;
	public String redname;
	public String soundname;
	public String pyname;
}
