package draronix;

/**
 * 界面词句：字、图片名、小图片名、声音名（wordpic ini 的一行）
 */
public class struct_wordpic {
	public String word;
	public String pic;
	public String pic1;
	public String sound;
}
