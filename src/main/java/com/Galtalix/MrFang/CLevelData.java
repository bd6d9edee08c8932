/*
 * Holds the fixed tables for seventy stages and answers per-stage questions from them: the rule,
 * the time limit, the target, the refill weights and the starting cube in each cell. Every query
 * first reads the current game mode from CGameData, so puzzle mode answers from the puzzle tables
 * and every other mode from the classic ones. The mode must therefore be set before a stage is
 * read. Boards are 41-character strings of six rows of six cells joined by '/'; getLevelCube
 * indexes into them directly and getLevelCount scans them whole. One lazily created instance is
 * shared through getInstance.
 */
package com.Galtalix.MrFang;

/**
 * The stages of the classic and puzzle modes. Time attack plays the classic boards as points
 * levels. Boards are written as rows from top to bottom: R, G, B red, green, blue; S star; K block;
 * X gray; r, g, b, k locked red, green, blue, block; '.' empty.
 */
public class CLevelData {
	public static final int LEVEL_POINT  = 0;
	public static final int LEVEL_COMBO  = 1;
	public static final int LEVEL_PUZZLE = 2;
	
	/**
	 * Cell codes are positions in this string: R 0, G 1, B 2, S 3, K 4, X 5, r 6, g 7, b 8, k 9. A
	 * '.' is not in it, so indexOf gives -1 for an empty cell.
	 */
	private static final String CUBE_CHARS = "RGBSKXrgbk";
	
	/**
	 * Created on the first getInstance call and then kept; the tests clear it by reflection to
	 * start each one from nothing.
	 */
	private static CLevelData _data = null;
	
	public static CLevelData getInstance() {
		if (_data == null) {
			_data = new CLevelData();
		}
		return _data;
	}
	
	public CLevelData() {
	}
	
	// type, seconds, target (points or combo), refill weights of red, green, blue, star, block
	static final int[][] g_nNormalInfo = {
		{0, 60, 30, 10, 10, 10, 0, 0},
		{1, 60, 2, 10, 10, 10, 0, 0},
		{0, 60, 38, 10, 10, 10, 0, 0},
		{0, 60, 42, 10, 10, 10, 0, 0},
		{0, 60, 46, 10, 10, 10, 0, 0},
		{0, 60, 50, 10, 10, 10, 0, 0},
		{1, 60, 3, 10, 10, 10, 0, 0},
		{0, 60, 58, 10, 10, 10, 0, 0},
		{0, 60, 62, 10, 10, 10, 0, 0},
		{0, 60, 66, 10, 10, 10, 0, 0},
		{0, 70, 70, 10, 10, 10, 3, 0},
		{1, 70, 4, 10, 10, 10, 3, 0},
		{0, 70, 78, 10, 10, 10, 3, 0},
		{0, 70, 82, 10, 10, 10, 3, 0},
		{0, 70, 86, 10, 10, 10, 3, 0},
		{0, 70, 90, 10, 10, 10, 3, 0},
		{1, 70, 4, 10, 10, 10, 3, 0},
		{0, 70, 98, 10, 10, 10, 3, 0},
		{0, 70, 102, 10, 10, 10, 3, 0},
		{0, 70, 106, 10, 10, 10, 3, 0},
		{0, 80, 110, 10, 10, 10, 3, 3},
		{1, 80, 5, 10, 10, 10, 3, 3},
		{0, 80, 118, 10, 10, 10, 3, 3},
		{0, 80, 122, 10, 10, 10, 3, 3},
		{0, 80, 126, 10, 10, 10, 3, 3},
		{0, 80, 130, 10, 10, 10, 3, 3},
		{1, 80, 5, 10, 10, 10, 3, 3},
		{0, 80, 138, 10, 10, 10, 3, 3},
		{0, 80, 142, 10, 10, 10, 3, 3},
		{0, 80, 146, 10, 10, 10, 3, 3},
		{0, 90, 150, 10, 10, 10, 3, 3},
		{1, 90, 6, 10, 10, 10, 3, 3},
		{0, 90, 158, 10, 10, 10, 3, 3},
		{0, 90, 162, 10, 10, 10, 3, 3},
		{0, 90, 166, 10, 10, 10, 3, 3},
		{0, 90, 170, 10, 10, 10, 3, 3},
		{1, 90, 6, 10, 10, 10, 3, 3},
		{0, 90, 178, 10, 10, 10, 3, 3},
		{0, 90, 182, 10, 10, 10, 3, 3},
		{0, 90, 186, 10, 10, 10, 3, 3},
		{0, 100, 190, 10, 10, 10, 3, 3},
		{1, 100, 7, 10, 10, 10, 3, 3},
		{0, 100, 198, 10, 10, 10, 3, 3},
		{0, 100, 202, 10, 10, 10, 3, 3},
		{0, 100, 206, 10, 10, 10, 3, 3},
		{0, 100, 210, 10, 10, 10, 3, 3},
		{1, 100, 7, 10, 10, 10, 3, 3},
		{0, 100, 218, 10, 10, 10, 3, 3},
		{0, 100, 222, 10, 10, 10, 3, 3},
		{0, 100, 226, 10, 10, 10, 3, 3},
		{0, 110, 230, 10, 10, 10, 3, 3},
		{1, 110, 8, 10, 10, 10, 3, 3},
		{0, 110, 238, 10, 10, 10, 3, 3},
		{0, 110, 242, 10, 10, 10, 3, 3},
		{0, 110, 246, 10, 10, 10, 3, 3},
		{0, 110, 250, 10, 10, 10, 3, 3},
		{1, 110, 8, 10, 10, 10, 3, 3},
		{0, 110, 258, 10, 10, 10, 3, 3},
		{0, 110, 262, 10, 10, 10, 3, 3},
		{0, 110, 266, 10, 10, 10, 3, 3},
		{0, 120, 270, 10, 10, 10, 3, 3},
		{1, 120, 9, 10, 10, 10, 3, 3},
		{0, 120, 278, 10, 10, 10, 3, 3},
		{0, 120, 282, 10, 10, 10, 3, 3},
		{0, 120, 286, 10, 10, 10, 3, 3},
		{0, 120, 290, 10, 10, 10, 3, 3},
		{1, 120, 9, 10, 10, 10, 3, 3},
		{0, 120, 298, 10, 10, 10, 3, 3},
		{0, 120, 302, 10, 10, 10, 3, 3},
		{0, 120, 306, 10, 10, 10, 3, 3},
	};
	
	/**
	 * Starting boards of the classic stages, indexed like g_nNormalInfo and written top row first.
	 * Each must be exactly 41 characters, because getLevelCube computes offsets rather than
	 * splitting on '/'.
	 */
	static final String[] g_strNormalCube = {
		"RGBRGB/GBRGBR/RRGGBB/RRGGBB/BBRRGG/BBRRGG",
		"RRGGBB/RRGGBB/GGBBRR/GGBBRR/BBRRGG/BBRRGG",
		"R.RGBG/RRGBGB/GBRGBR/RGBRGB/GBRGBR/BRGBRG",
		"RBRGBR/BRBGBR/GBBGRG/GRBGBG/GGRBGB/RRGGRR",
		"GRRBRG/GGBRGG/RRBGRB/RBGGGB/RBRBBB/BBRBRB",
		"GGBRBG/BGBGRG/GRBRGB/GGBGGR/BBGGBG/BBGBGB",
		"GBGGGG/RRBRBB/RRGRRG/GBBGBG/RBBRRB/GRBRRG",
		"BRBBRG/GBBRGR/RRGGRG/GGGRGR/BGGRBR/RRRGBB",
		"BRGGRG/RGGBBB/BRRBGR/RRBBGG/RBBGRG/RRGRRG",
		"RRGRRB/GBRRRG/GGBGRG/GRRGGG/GRRRGB/BGGGBG",
		"BSBRGR/GRGBRB/SSRGBG/SSBRGR/RGBRSS/GBRGSS",
		"BBBGRB/BGGBGS/GBSBRR/RRGSGB/RBBSGB/RGRRGG",
		"GGGRRB/RRSGBS/BBRRSG/SSBGRB/GGBBGG/GGGGRG",
		"SBBBBR/GGRBRB/BSBBRG/GBGRGB/GBGRGS/BGSBRG",
		"SBGGGS/RRGSRB/BRBSRB/BBRBSG/RRGRBB/BRRGRB",
		"BRBRSR/RBRBRG/GGSRSG/GBBGSB/SSBRBR/GBRRGB",
		"GSGBBR/BGGGGG/RRBGBG/RRRRBB/RRGRGR/GGRBGR",
		"BRGGGG/RSRSBB/GBRBGB/GBBRRB/GSRGBB/GGGGBG",
		"RRSBRG/BGGSGS/BRRGGB/GBGRRS/GRGGRG/RGRRRG",
		"RSBSGS/BGBRRB/GSBRBS/BRGRRG/GRGBRB/BGGRRR",
		"RKGBKR/GBRGBG/BRKRGB/RGBGRK/KKBRGG/KKGBXR",
		"RGBRBR/KGKBSS/BBGRGG/BBRGGR/GGRSRB/GGGKSK",
		"GBRGKB/BBKGSS/GBRGGR/BRRGGG/RSRBKR/SBBRGS",
		"BBRRGR/RBRGKG/KBRBRK/KBRRGK/RBBBRG/SGSBRB",
		"RGSBRG/BBRRKR/BGRBRG/BKSSBR/RSGRGG/GGRBRG",
		"RRGBKS/SRRRRG/BBGBGG/RRGSBR/RBBSGG/RKRBGB",
		"RKRSGG/GBSBRG/BGRRRB/GKGRGG/SGRBGR/BRBGBR",
		"GRRRBS/RBGBGS/RGRGRG/GBRGRR/RBGRBS/RBBGKS",
		"RRRGGR/KRGRGR/BGRGRR/GRRKSR/BRSGRS/BKBRRR",
		"BRGBBB/GRSSRR/RBGGRB/SGKGBR/RGBBRS/BBGRGR",
		"SBGGGS/BRGKBB/RSSRRB/RGSBSG/GBRBBR/XRXRBR",
		"RBBBBR/BSBRGG/KGGSBS/BGRBGR/GSRGGG/BSSRBB",
		"RRRGBB/RRBRSS/BBBSKR/RBRRGK/BSRBRR/BGBRBB",
		"GBBSKR/GBBRSG/BKBSKK/RGGGBB/GGGKRG/GGBXBX",
		"BGSKRB/GBRBBG/GKBBGG/RSRGGG/RGRBBB/GGSRBK",
		"RGBRGB/GGKGBG/BRGGGK/BSGKBR/RRGGGG/BBBBKB",
		"GGRGRR/BRRGRK/BBGBBB/GKSKSG/RRGGRR/XSBXRR",
		"RBBBBG/BRBBGG/GRRRGG/BBBBRR/GBRBSR/KSRBGB",
		"SRBKRK/RBSSRR/BRGRBG/RSGKGK/SBBRBG/BRGRBB",
		"RGGBGG/SBBKRG/GKBBSR/BKBRRR/GGBBGR/RXXGBR",
		"RGGBBK/RGRBGB/BBBBRB/RBGRbR/RSBGRR/BRRGKB",
		"BSKSKB/RRBRGR/SSGRRR/GRBBBG/BRRBGG/BGGGGS",
		"BBKKBB/RBSRBR/RBRGRR/GSBBRR/BBRGRb/RXSXGB",
		"GGRRRB/KSGBGB/BGGBGB/RGRRRG/GBBBKK/GGBBRS",
		"BGBGGS/RGSSBG/BGGRRG/BGBBGk/RRGGGg/BRBGGB",
		"RRBRRR/RGRBGB/SBBBBK/GRKRGR/GGBRGG/XGGSRX",
		"GGGKRG/KSSGBB/RRRRSR/SgBBSG/BBSBGg/BRKBRB",
		"GRRRSR/SBGBBB/BRSGRS/GRBRGR/RRKBBK/RKBGGK",
		"GKBGSS/RSSBGB/KBRRBB/BSbGGG/BRrBGR/RXRBGX",
		"KRGBBR/GGKSBG/BGSBGB/SGGSRG/GBRBGG/BBGRRR",
		"KGGRKR/KRBRBG/RBRRRB/RRRGRB/BGRSgr/BBGRGG",
		"RRGRGB/RBBKRK/GRBSBB/BSRRGR/BBRGGG/GXGGXR",
		"BGGRKB/RSRRGR/KSRRSG/SGGRGG/GbGGBB/KRGRBR",
		"GGBGGB/BBRGKR/GRRRBG/RBBBRG/RBBRSG/RRRGGS",
		"GKBGBB/GBGGRB/BGKGRS/RBGSBB/rbBKBG/BGXRRX",
		"KBBRBS/RGRBGB/BGRRBG/RBRBBR/GKBRGB/RGRBRB",
		"GBGRRK/RBRBBR/RGGBGR/BSRSRG/kRGRbR/GRBRBR",
		"BKRRGG/GRBGKB/SGBKGG/SBBRBB/RRRBGG/GGGXXR",
		"SKKKGB/RGRRRR/BBGRGK/SRBRbR/RrGKBR/RSRGKG",
		"GKBRBG/SRSRGG/BGGGBB/BKSSGS/BGSKGR/SRRSGB",
		"GGBGRG/GKRGBS/RRBKGK/KBBBRr/RBBRRG/SRXXKB",
		"BGBGRK/SSRRBB/BBSGBG/GKSRBR/KGRSBB/GRGBSG",
		"BRBBRG/BKRBBB/RGRGGB/RGKrKB/BGSrGS/GGGRBR",
		"GRKGGR/RBSKBB/BGGRKR/BKRKGG/BBRRGB/GGXRXG",
		"BBGGRB/GRRRBG/GRRBRG/BRBBBb/GKRgBB/GGGBBG",
		"RBSGBB/BKBSKS/BRBSKB/RSBGGG/BBKGRB/BKGGKG",
		"RRGRKG/BGBKGB/GRRBRG/GBBBGK/SBRbSk/GXBKXB",
		"GKRRBR/GBRBRB/RRGRBB/SRSGSK/GBBGRG/RBBGKG",
		"GBGRBS/KSRGBK/RRSKBG/kbBBRB/BKKGGG/RSBGBG",
		"KRBBRR/GBGSGB/GGRBBR/BKRRBB/RGGBRG/BKXXRG",
	};
	
	// seconds
	static final int[] g_nPuzzleTime = {
		40, 40, 40, 40, 40, 40, 40, 40, 40, 40,
		50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
		60, 60, 60, 60, 60, 60, 60, 60, 60, 60,
		70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
		80, 80, 80, 80, 80, 80, 80, 80, 80, 80,
		90, 90, 90, 90, 90, 90, 90, 90, 90, 90,
		100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
	};
	
	/**
	 * Puzzle boards, one per stage, in the same 41-character layout. Their timer is g_nPuzzleTime
	 * at the same index, which starts at 40 seconds and rises by 10 every ten stages; gray 'X'
	 * cells are left out of the puzzle's target.
	 */
	static final String[] g_strPuzzleCube = {
		"....../....../....RR/R..RRR/RRRRGG/RRRRGG",
		"....../..RRR./GGRRRR/GGRRRR/BBRRRR/BBRRRR",
		"....../RRR.R./RRRRRR/RRRRRR/BBBBBB/BBBBBB",
		"....RR/....RR/..RRRR/G.RRRR/GGGGGG/GGGGGG",
		"..GG../..GG../..GG../R.GG../RRRRBB/RRRRBB",
		"....../.R..../RR..BB/RRGGBB/RRGGBB/RRGGBB",
		"....../....../BBRR../BBRR../GGGGRR/GGGGRR",
		"GG..../GG..../BB..../BBR.../BBRRGG/BBRRGG",
		"RR..../RR..../RR..../RR..../RRRRGG/RRRRGG",
		"....../....../RR..../RRGGRR/GGGGRR/GGGGRR",
		"....BB/.R..BB/RR..RR/RR..RR/RRGGBB/RRGGBB",
		"GGBBRR/GGBBRR/BBBBRR/BBRRRR/GGRRBB/GGXXBB",
		"....../....../....../.G.R../GGRRRR/GGRRRR",
		"..RR../.BRR../BBGGBB/BBGGBB/GGGGRR/GGGGRR",
		"....../.....G/..GGGG/RRGGGG/RRGGBB/RRGGBB",
		"....RR/.R..RR/RR..RR/RR..BB/GGBBBB/GGBBXX",
		"BB..../BB..RR/GG..RR/GG..BB/BBRRBB/BBRRXX",
		"RR..BB/RR..BB/RR..BB/RRGGBB/RRGGGG/XXXXGG",
		"GGRR../GGRRB./GGGGBB/BBGGBB/BBBBRR/XXBBRR",
		"....../RR..GG/RR..GG/RRBBGG/GGBBBB/GGBBBB",
		"BBGG../BBGG../RRRR../RRRR../BBRRGG/BBRRGG",
		"GG..../GG..../RR..GG/RR.RGG/RRRRGG/RRRRGG",
		"..RR../..RR../..GGG./BBGGGG/BBBBGG/XXBBXX",
		"GG..BB/GG..BB/RR..BB/RR..GG/BBBBGG/BBBBXX",
		"G...GG/GGRRGG/GGRRGG/GGBBRR/GGBBRR/XXXXXX",
		"GG..../GG..../RR..../RRRR../GGRRRR/GGXXRR",
		"..RR../BBRRGG/BBGGGG/BBGGRR/BBBBRR/BBBBXX",
		"..GG../..GGBB/..RRBB/..RRBB/RRBBBB/RRBBBB",
		"....../..GG../GGGG../GGGGGG/BBGGGG/BBGGXX",
		"....../..BBBB/..BBBB/..BBGG/RRRRGG/RRRRXX",
		"..BBGG/..BBGG/..GGRR/..GGRR/RRBBBB/RRBBBB",
		"....../....../..GG../..GG.G/GGBBGG/GGBBGG",
		".....R/...BRR/..BBRR/..BBBB/BBGGBB/BBGGXX",
		"..BB../RRBB../RRBB../RRBB../RRBBGG/XXBBGG",
		"....BB/BB..BB/BBGGBB/RRGGBB/RRBBRR/XXBBRR",
		"....../..GG../..GG../..RRRR/RRRRRR/RRXXRR",
		"....../....../....../....../RRBBRR/RRBBRR",
		"GGGG../GGGGGG/BBRRGG/BBRRGG/BBGGGG/BBGGXX",
		"....../....../BBRR../BBRR../BBBBGG/BBBBGG",
		"BBBB../BBBB../RRBB../RRBBG./RRBBGG/RRXXGG",
		"RR..GG/RRBBGG/RRBBRR/RRRRRR/GGRRBB/GGXXBB",
		"BBRR../BBRR../BBGG../RRGG../RRGGRR/XXGGRR",
		"....../.R..B./RR..BB/RR.RBB/BBRRGG/BBRRGG",
		"R...GG/RR..GG/RR..GG/RRRRGG/RRRRRR/XXXXRR",
		"....../....GG/RR..GG/RRRRBB/RRRRBB/RRRRXX",
		"....../....../..GGBB/..GGBB/RRBBGG/RRBBGG",
		"....../....../RR..BB/RRRRBB/RRRRRR/RRRRRR",
		"....G./....GG/BBRRGG/BBRRRR/GGBBRR/GGBBXX",
		"BB...R/BBGGRR/BBGGRR/BBRRGG/RRRRGG/RRXXXX",
		"..GG../..GG../RRRR../RRRRBB/GGGGBB/GGGGXX",
		"....../....BB/....BB/....BB/GGGGBB/GGGGBB",
		"..B.../..BBRR/GGBBRR/GGRRRR/BBRRBB/BBXXBB",
		"GG..../GG..../RR..GG/RRR.GG/BBRRGG/BBRRGG",
		"..RR../R.RR.G/RRGGGG/RRGGGG/RRBBBB/RRBBBB",
		"....../.G..../GG..../GGRR.B/GGRRBB/GGRRBB",
		"....../....../..BB../BBBB../BBGGBB/BBGGBB",
		"RRRRBB/RRRRBB/RRRRRR/RRRRRR/BBGGGG/BBGGGG",
		"BB..../BBB.../GGBB../GGBB../BBRRRR/BBRRRR",
		"....../.R..../RRBB../RRBB../RRRRGG/RRRRGG",
		"BBGGGG/BBGGGG/GGGGBB/GGGGBB/GGBBBB/GGBBBB",
		"....../....BB/BB..BB/BB..RR/RRGGRR/RRGGXX",
		"..BB../..BBGG/..RRGG/..RRGG/RRGGGG/RRGGXX",
		"....../....../GG..GG/GGGGGG/GGGGBB/XXXXBB",
		"B.BB../BBBB.G/BBGGGG/GGGGGG/GGRRRR/XXRRRR",
		"BBGG../BBGG../BBRRBB/BBRRBB/BBGGBB/BBGGBB",
		"....../G...../GG..../GG..GG/RRRRGG/RRRRXX",
		"....../....../BB..RR/BBRRRR/GGRRGG/GGXXGG",
		"....../....G./..RRGG/G.RRGG/GGBBRR/GGBBRR",
		"..RRRR/BBRRRR/BBGGGG/BBGGGG/RRBBRR/RRBBRR",
		"....GG/....GG/BBB.GG/BBBBGG/BBBBGG/BBXXXX",
	};
	
	/**
	 * Read fresh on every call rather than cached, so the same instance switches tables as soon as
	 * CGameData's mode changes.
	 */
	private boolean isPuzzle() {
		return CGameData.getInstance().getGameMode() == CGameData.GAME_IQ_MODE;
	}
	
	/**
	 * Puzzle mode reads g_strPuzzleCube and every other mode reads g_strNormalCube; nLevel is not
	 * range-checked, so a value outside 0 to 69 throws ArrayIndexOutOfBoundsException.
	 */
	private String getBoard(int nLevel) {
		return isPuzzle() ? g_strPuzzleCube[nLevel] : g_strNormalCube[nLevel];
	}
	
	/**
	 * Counts the classic boards only. This also serves puzzle mode, because both board tables and
	 * both time tables hold 70 entries.
	 */
	public int getMaxLevel() {
		return g_strNormalCube.length;
	}
	
	/**
	 * Puzzle mode is checked first. Time attack replays the classic boards but always as points
	 * stages, ignoring column 0, so stage 1 is a combo stage in classic play yet a points stage in
	 * time attack.
	 */
	public int getLevelType(int nLevel) {
		if (isPuzzle()) {
			return LEVEL_PUZZLE;
		}
		if (CGameData.getInstance().getGameMode() == CGameData.GAME_TIME_ATTACK) {
			return LEVEL_POINT;
		}
		return g_nNormalInfo[nLevel][0];
	}
	
	/**
	 * Time attack also reads column 1, so it gets the same 60 to 120 seconds as the classic stage
	 * of the same index.
	 */
	public int getLevelTime(int nLevel) {
		return isPuzzle() ? g_nPuzzleTime[nLevel] : g_nNormalInfo[nLevel][1];
	}
	
	/**
	 * Points on a points level, combo length on a combo level; a puzzle's target is its number of
	 * cubes that are not gray.
	 */
	public int getLevelCount(int nLevel) {
		// Counts everything except empty cells, row separators and gray. Puzzle stage 0 has 0, 0,
		// 2, 4, 6 and 6 such cells from top to bottom, giving 18, the score the puzzle test
		// reaches when it clears that stage.
		if (isPuzzle()) {
			int nCount = 0;
			for (char c : getBoard(nLevel).toCharArray()) {
				if (c != '.' && c != '/' && c != 'X') nCount++;
			}
			return nCount;
		}
		// A points target for type 0 and a combo length for type 1; classic stage 1 asks for a
		// combo of 2.
		return g_nNormalInfo[nLevel][2];
	}
	
	/**
	 * Refill weight of cube type 0-4 (red, green, blue, star, block).
	 */
	public int getLevelCubeRandom(int nLevel, int nType) {
		// Reads columns 3 to 7 of the stage's row, with nType 0 to 4 in the order red, green,
		// blue, star, block. It reads g_nNormalInfo whatever the mode, and nType must stay within
		// 0 to 4.
		return g_nNormalInfo[nLevel][3 + nType];
	}
	
	/**
	 * Row 0 is the bottom row. Returns -1 for an empty cell, 0-5 for red, green, blue, star, block,
	 * gray and 6-9 for locked red, green, blue, block.
	 */
	public int getLevelCube(int nLevel, int nRow, int nColumn) {
		// Each row takes seven characters, six cells and a '/', and row 0 is the last segment,
		// hence (5 - nRow) * 7. For classic stage 0, row 0, column 0, the index is 35, the 'B'
		// that opens 'BBRRGG', so the result is 2 (blue). nRow and nColumn must stay within 0 to
		// 5; column 6 would land on a '/' and also give -1.
		char c = getBoard(nLevel).charAt((5 - nRow) * 7 + nColumn);
		// A '.' or any character outside CUBE_CHARS gives -1, the empty-cell value.
		return CUBE_CHARS.indexOf(c);
	}
}
