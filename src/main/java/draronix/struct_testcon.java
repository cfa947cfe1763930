package draronix;

/**
 * 一道测试题：type 1 为生词题，2 为生句题；result1-3 为用户放入的答案
 */
public class struct_testcon {
	public int type;
	public String testcon;
	public String right;
	public String wrong;
	public int choicenum;
	public int s_end;
	public int maxnum;
	public boolean isright;
	public String result1;
	public String result2;
	public String result3;
}
