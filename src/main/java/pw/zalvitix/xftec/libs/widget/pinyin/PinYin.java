/*
 * Converts Chinese text to toneless lowercase pinyin from a small built-in character table. A
 * static block splits each TABLE entry into a syllable and its characters and fills a
 * char-to-syllable map. getPinYin then replaces each mapped character, keeps unmapped ones, drops
 * whitespace and lower-cases the result.
 */
package pw.zalvitix.xftec.libs.widget.pinyin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 汉字转拼音（城市列表的字母索引和搜索用）。
 * 只带一张小表：省会、直辖市、常见城市和甘肃各市县名里的字，多音字取地名里的读音
 * （重庆 chong、长沙 chang、厦门 xia、六安 lu）。表里没有的字原样保留。
 */
public class PinYin {

	// 每项：拼音 + 读这个音的字
	private static final String[] TABLE = {
		"an安鞍", "ao澳", "bai白", "bao宝包保", "bei北", "beng蚌", "bin滨宾", "bo波博", "bu埠部", "cang沧", "chang昌长常",
		"chao朝", "cheng成城", "chi赤池", "chong重充崇", "chuan川", "chun春", "da大", "dan郸丹", "dang当", "dao岛", "de德",
		"deng登", "die迭", "ding定", "dong东", "du都", "dun敦", "duo多", "e鄂", "er尔", "fan番", "fang坊", "fei肥",
		"fen汾", "feng封峰", "fo佛", "fu福抚", "gan甘赣", "gang港", "gao皋高", "ge格", "gu谷固古", "gua瓜", "guan关莞",
		"guang广", "gui贵桂", "ha哈", "hai海", "han汉邯", "hang杭", "hao浩", "he合和河", "heng衡", "hong红", "hu呼湖",
		"hua华", "huan环", "huang煌皇黄", "hui会徽", "ji积济鸡吉", "jia嘉家佳", "jiang江", "jin金津晋锦", "jing京靖静景泾",
		"jiu酒九", "ka喀", "kai开", "kang康", "ke克", "kong崆", "kou口", "ku库", "kun昆", "la拉", "lan兰", "lang廊浪",
		"le勒乐", "li理丽礼里", "lian连", "liang凉两", "lin临林", "ling令灵", "liu柳", "long陇龙", "lu鲁六泸碌", "luo洛", "ma玛",
		"mai麦", "men门", "meng盟", "mi密", "mian绵", "min民岷", "ming明", "mu木牡", "nan南", "ni尼", "ning宁", "ping平",
		"qi齐七", "qin秦勤", "qing庆清青", "qu曲区", "quan泉", "ri日", "sa萨", "san三", "sha沙", "shan山汕", "shang上商",
		"shao绍", "shen沈深", "sheng省", "shi石什市", "shui水", "shun顺", "si斯四", "su苏肃", "ta塔", "tai太台泰", "tan潭宕",
		"tang唐", "tao洮", "te特", "tian天", "ting亭", "tong铜同通峒", "tou头", "tu吐", "wei威渭卫潍", "wen温文", "wu武乌无吴芜",
		"xi西锡", "xia夏厦", "xian咸县", "xiang香襄湘", "xin信新", "xing兴", "xu徐", "ya亚", "yan延烟", "yang阳扬", "ye掖",
		"yi依伊沂宜义", "yin银", "ying营", "yong永", "yu峪玉榆", "yuan原远源", "yue岳", "yun运", "ze则泽", "zhang张漳",
		"zhao照", "zhen圳镇", "zheng郑正政", "zhong中忠", "zhou州洲舟", "zhu珠株", "zhuang庄", "zhuo卓", "zi淄", "zui嘴",
		"zun遵", "zuo作"
	};

	/**
	 * Filled once in the static initialiser and only read afterwards.
	 */
	private static final Map<Character, String> MAP = new HashMap<Character, String>();

	static {
		for (String entry : TABLE) {
			int i = 0;
			// Each entry's leading ASCII characters (below 128) are the syllable; everything after
			// them is a character read with it.
			while (i < entry.length() && entry.charAt(i) < 128) {
				i++;
			}
			String pinyin = entry.substring(0, i);
			for (int j = i; j < entry.length(); j++) {
				// Every following character maps to that syllable; a character listed under two
				// entries keeps the later one, because put overwrites.
				MAP.put(entry.charAt(j), pinyin);
			}
		}
	}

	/** 整个词的拼音，小写、不带声调、不分隔，如 "天水" → "tianshui" */
	public static String getPinYin(String hanzi) {
		// Null input gives an empty string rather than throwing.
		if (hanzi == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hanzi.length(); i++) {
			char c = hanzi.charAt(i);
			String pinyin = MAP.get(c);
			if (pinyin != null) {
				sb.append(pinyin);
			} else if (!Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		// The whole result is lower-cased, including copied ASCII: "A市" becomes "ashi".
		return sb.toString().toLowerCase(Locale.US);
	}
}
