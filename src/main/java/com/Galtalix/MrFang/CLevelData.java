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
	
	private static final String CUBE_CHARS = "RGBSKXrgbk";
	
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
	
	static final String[] g_strNormalCube = {
		"RGBRGB/GBRGBR/RRGGBB/RRGGBB/BBRRGG/BBRRGG",
		"RRGGBB/RRGGBB/GGBBRR/GGBBRR/BBRRGG/BBRRGG",
		"RBRGBR/BRBGBR/GBBGRG/GRBGBG/GGRBGB/RRGGRR",
		"GRRBRG/GGBRGG/RRBGRB/RBGGGB/RBRBBB/BBRBRB",
		"GGBRBG/BGBGRG/GRBRGB/GGBGGR/BBGGBG/BBGBGB",
		"GBGGGG/RRBRBB/RRGRRG/GBBGBG/RBBRRB/GRBRRG",
		"BRBBRG/GBBRGR/RRGGRG/GGGRGR/BGGRBR/RRRGBB",
		"BRGGRG/RGGBBB/BRRBGR/RRBBGG/RBBGRG/RRGRRG",
		"RRGRRB/GBRRRG/GGBGRG/GRRGGG/GRRRGB/BGGGBG",
		"RGGBBR/GBRRBG/RGGBGG/RGRGRG/GRGBGG/BBRRBR",
		"RBGGGR/GSRRSG/RRBBRR/GBSSBG/GBGGBB/GGGGGG",
		"RBSBBB/BSGGRB/SGBSBB/RBGBGR/GGGBGR/RGBGSB",
		"BRSBGG/RBRRGS/RGBRBS/GBBBRB/GSRRGR/RGBRRG",
		"GSBRBR/RBRBRB/RBGGSR/SGGBBG/BBSSBR/RBGBRR",
		"SRGSGB/RGBGGG/SGRRBG/SBRRRR/BRRRGR/GBGGRB",
		"BRBRGG/GGRSRS/BGGBRB/BBGBBR/GRGSRG/GRGGGG",
		"GGRRSB/BBBGGS/GBBRRG/RBGBGR/BBGRGG/BGRGRR",
		"RGRSBS/GSBGBR/GBGSBR/RSBRGR/RGGRGB/RGBGGR",
		"GSGGGG/RBRGSR/BSBGBS/RGBBGR/RBGBRB/RRGGRR",
		"GGBRGS/RBRRGS/BRSRGG/BSBBBG/SRGBRG/GSBBRG",
		"SGSBRB/BBBRRG/SRBRGK/RKBRBR/GKBRRG/RRBBBR",
		"GGRBRG/RRGSBR/GBBRRK/KBGRBR/KBKSSB/GRSGRG",
		"RKRBGB/GRRGBK/RSRRRR/GBBGBG/RRRGSB/GRBBSG",
		"BRBGBR/SRKRSG/GGBSBR/GBGRRR/RGKGRG/GSGRBG",
		"RBBGKS/GGRRRB/GRBGBG/BRGRGR/GGBRGR/RRBGRB",
		"BKBRRR/SRRRGG/SKRGRG/GBGRGR/RGRRKS/SBRSGR",
		"BBGRGR/RBRGBB/RGRSSR/RRBGGR/RSGKGB/SRGBBR",
		"RRBRBR/BSBGGG/RBRGKB/BRSSRR/RRGSBS/SGBRBB",
		"BBSBRG/SKGGSB/BBGRBG/BGSRGG/GBSSRB/RRRBBB",
		"GRRBRS/SBBBSK/RRBRRG/GBSRBR/BBGBRB/BRRRRG",
		"SGBBRS/RBKBSK/KRGGGB/RGGGKR/BGGBBB/BBGBXX",
		"SGBRBB/RGKBBG/GRSRGG/KRGRBB/BGGSRB/GBBGSK",
		"GGGKGB/GBRGGG/GBSGKB/BRRGGG/KBBBBK/RBRGBR",
		"GBRRGR/KBBGBB/RGKSKS/GRRGGR/BBSBGR/XBGGRX",
		"RGRRRG/KBBBBR/BGBRBS/GKSRBG/RRRBBB/RSBRBB",
		"GBRGRB/RRSGKG/RSBBRB/BBRGRB/BGSRBK/GGRBSS",
		"GGKBBS/KBKBRR/GGGBBG/BRGKGB/RKRGGB/RXSBXK",
		"GRBGRB/RRSBGR/RBRRGK/RRRGGB/RGRGRB/GGBBBB",
		"RSSSGR/RRGRBB/BGBRRB/BKBGGG/GBBBSK/RBKRRB",
		"RRRBRG/BGGSBB/GGBBRG/GSRGSB/SKBBBK/XGRRXS",
		"BBGBBB/BRGGBB/RRGGGR/rRRKSG/RBbBGG/GBGRGR",
		"RBBGBG/GBRGSS/GBBGGR/RGBGBB/KKRRGG/RSBRBG",
		"GSSBBB/BGGRKR/RGGGBR/GkBGGS/gGGRRB/XBRXGR",
		"KSGBBS/RBBSBG/GBRKBR/BRGGGK/RRKSSG/GBRRRR",
		"GGGRRR/GSSBGB/BGBRSG/RgGRBR/BBrRKB/SRRKBG",
		"SKBRRB/RBSBGG/KBRRBG/KRGRBG/SRGKBG/BXRXSB",
		"SBBGRR/BGKRGB/BGGGKS/GbBGSB/RGSGGS/RGGBRB",
		"GKRBRB/BRBRRR/GRRRGR/GBGRSG/RBBGRG/BRKGGR",
		"GBSRRG/BBBRGG/BGGGGB/RRRRGR/GgRBBK/XRXRBS",
		"KRGRBR/KBGGRK/RRSRRG/BKSRRS/KSGGRG/BGBGGB",
		"RRBBRS/BRRRGG/RRGGBG/gGBBrG/GBGRRR/BKRBBB",
		"BGKBGB/RGBGGR/GBGKGR/GRBGSB/GRBBKB/XBXGRR",
		"GGKBRG/BRGRBR/BGKBBR/BGRgRb/SGBGRR/BRRBRB",
		"BRBRBB/GRGGBG/RBSRSR/BKRGRB/BGRBRB/BSGBGR",
		"RRRRBG/RGGGGB/GRBKRR/RRGRBg/RRSGBK/RKXBXR",
		"GRGRRR/BBBGRG/GSRBRB/BRRGKB/GRSRGK/RSSKKK",
		"RBGSKG/KSRRSG/RGGKBR/RgSRSR/GGBGGG/GBBKSS",
		"GGGBGR/GGKRGB/BRRBKG/SKBBBR/RRBBRR/BSXXSK",
		"GBBSGB/BGKSRB/GKGRSB/SgRGBS/KBBgBG/RBSSRR",
		"BGSRGS/GGGRBR/KBRBBR/BBKRBB/GRGRGG/RRGKRK",
		"GBGGRK/BBKRKG/GBBRRG/BGgBRB/BGGRKg/BXRXSK",
		"GKRGBB/GGGBBG/BBBGGR/RGRRRB/BGRRBR/RBRBBB",
		"RBKBSK/BBRBSK/BRSBGG/GBBkGR/GBKgGK/BBRBSG",
		"GBBBGK/SBRBSK/GGBKRB/BRRGRK/SBGBKG/BXRXBR",
		"RBBGKG/RGKRRB/GGBRBR/SRRGrB/RSRSGS/GGBBGR",
		"RRSKBG/KBBBRB/BKKGGG/RSBGBG/RGBGRB/BKSRGB",
		"RGBGSG/GGGRBB/KBKRRB/gRgGBR/SBKGBR/XXKRBB",
		"BGGBRB/SRRRBK/BRGKRR/BRBBBB/BBGRRG/RKGGKR",
		"BBRGGR/RSGBRR/GKSRBB/BBgGGR/GBRRrR/GRRRGG",
		"KRBBGG/BBRRRB/KBRBGG/BRBGGR/GGRGRR/GXGXKB",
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
	
	static final String[] g_strPuzzleCube = {
		"....../....../....RR/R..RRR/RRRRGG/RRRRGG",
		"....../.B..../BB..BB/BB..BB/BBBBRR/BBBBRR",
		"....../....../BB..../BB.RB./GGRRBB/GGRRBB",
		"..RR../..RR../..RR../.RRR../RRBBBB/RRBBBB",
		"....../...BB./..BBBB/GGBBBB/GGGGRR/GGGGRR",
		"..GG../RRGG../RRGG../RRGGG./RRGGGG/RRGGGG",
		"....../..GG../..GG../..GGR./RRBBRR/RRBBRR",
		"RR..../RRB.../RRBBGG/RRBBGG/BBGGBB/BBGGBB",
		"....../....../GG..../GG..GG/BBRRGG/BBRRGG",
		"RR..../RR..../RR..../RRRR../GGRRGG/GGRRGG",
		"BBGGRR/BBGGRR/BBGGGG/BBBBGG/GGBBBB/GGXXBB",
		"....../B.RR../BBRR../BBRRBB/RRGGBB/RRGGBB",
		"..BBGG/GGBBGG/GGRRRR/GGRRRR/BBBBRR/BBBBRR",
		"..GG../..GG../..RR../..RR.R/GGRRRR/GGRRRR",
		"....RR/....RR/GG..GG/GGBBGG/GGBBBB/GGXXBB",
		"..GG../..GG../G.RR../GGRR../GGBBBB/XXBBBB",
		"BBG.../BBGGRR/BBGGRR/GGGGBB/GGGGBB/XXXXXX",
		"GGGG../GGGG../GGRR../RRRRRR/RRGGRR/XXGGXX",
		"....RR/..BBRR/..BBGG/..BBGG/RRBBBB/RRBBBB",
		"....GG/GG..GG/GG..RR/RR..RR/RRRRBB/XXRRBB",
		"....../BB..GG/BBGGGG/BBGGGG/BBBBGG/BBBBGG",
		"....../....BB/....BB/GG..BB/GGRRRR/XXRRRR",
		"....BB/BB..BB/BB..GG/GG..GG/GGRRBB/XXRRBB",
		"GG..../GG..../RR..GG/RR..GG/BBGGBB/BBGGBB",
		"....../.....B/....BB/.G..BB/GGBBGG/GGBBGG",
		".R..BB/RRRRBB/RRRRBB/BBRRBB/BBRRBB/XXXXBB",
		"....../..BB../..BBGG/..RRGG/GGRRBB/GGXXBB",
		"BB..../BB..GG/BB..GG/BB..RR/RRRRRR/RRRRXX",
		"....../....../....../RR..../RRRRBB/RRRRBB",
		"..GGGG/..GGGG/..BBRR/..BBRR/RRBBGG/RRBBGG",
		"....../GG..../GGBBRR/GGBBRR/GGBBBB/XXBBBB",
		"..BBBB/..BBBB/..RRBB/..RRBB/GGRRBB/GGRRXX",
		"..RR../..RRBB/..RRBB/G.RRRR/GGGGRR/GGGGXX",
		"GGBBRR/GGBBRR/RRBBGG/RRRRGG/BBRRGG/BBXXGG",
		"....../...R../..RR../..RR.R/RRBBRR/RRBBRR",
		"..R.../B.RR../BBRR../BBRRRR/GGRRRR/GGXXXX",
		"GG..../GG..../GGRR../GGRRRR/RRRRRR/RRRRRR",
		"....../GG..../GG..GG/BB..GG/BBRRBB/XXRRBB",
		"....../....../BBRR../BBRRRR/GGRRRR/GGRRRR",
		"....../....../BBBBRR/BBBBRR/RRGGBB/RRGGBB",
		"G.BB../GGBBGG/GGBBGG/RRBBRR/RRRRRR/XXRRXX",
		".R..GG/RR..GG/RRRRRR/GGRRRR/GGGGGG/XXGGGG",
		"....../....../....../BB..../BBGGGG/XXGGGG",
		"....B./BB..BB/BBGGBB/BBGGRR/BBBBRR/BBBBXX",
		"..GG../RRGG../RRRR../RRRRR./BBBBRR/BBBBRR",
		"....RR/..R.RR/GGRRGG/GGRRGG/GGRRBB/GGRRBB",
		"....../.G.G../GGGG../GGGGRR/BBGGRR/BBGGRR",
		"....../....../....BB/.BBBBB/BBBBGG/BBBBGG",
		"..RRRR/..RRRR/..RRRR/..RRRR/BBBBGG/BBBBGG",
		"BBBB../BBBBB./RRGGBB/RRGGBB/GGBBRR/GGBBRR",
		"....../...R../..RRBB/..RRBB/RRRRRR/RRRRRR",
		"..BBGG/..BBGG/..GGGG/..GGGG/GGGGBB/GGGGBB",
		"GG..../GG..../BBBB../BBBB../BBRRGG/BBRRGG",
		"....BB/BB..BB/BB..RR/RR..RR/RRRRGG/XXRRGG",
		"....../GG..../GGGG../GGGGGG/GGGGGG/XXXXXX",
		"..B.BB/..BBBB/GGBBGG/GGGGGG/BBGGRR/BBXXRR",
		"..BBGG/.GBBGG/GGBBRR/GGBBRR/RRBBGG/RRBBGG",
		"....../..G.../BBGG../BBGG../BBRRRR/BBRRRR",
		"....../....../..BB../GGBBRR/GGGGRR/XXGGXX",
		"....../....../RR..RR/RRG.RR/GGGGBB/GGGGBB",
		"....RR/G.BBRR/GGBBGG/GGBBGG/RRRRBB/RRRRBB",
		"RR..../RR..../GGBBB./GGBBBB/RRBBBB/RRBBXX",
		"GG..GG/GGRRGG/GGRRGG/GGGGGG/GGGGGG/XXXXGG",
		"....../.....B/....BB/.B..BB/BBGGBB/BBGGBB",
		"..G.../..GG.B/RRGGBB/RRBBBB/RRBBGG/RRXXGG",
		"GG..GG/GGBBGG/RRBBGG/RRBBGG/GGBBBB/GGBBBB",
		"RRBB../RRBB../RRGG../GGGGGG/GGGGGG/XXGGXX",
		"...B../..BB../..BB../..RRBB/BBRRBB/BBXXBB",
		"..BBGG/RRBBGG/RRBBBB/RRRRBB/GGRRGG/GGXXGG",
		"....../....../....../.B..../BBGGBB/BBGGBB",
	};
	
	private boolean isPuzzle() {
		return CGameData.getInstance().getGameMode() == CGameData.GAME_IQ_MODE;
	}
	
	private String getBoard(int nLevel) {
		return isPuzzle() ? g_strPuzzleCube[nLevel] : g_strNormalCube[nLevel];
	}
	
	public int getMaxLevel() {
		return g_strNormalCube.length;
	}
	
	public int getLevelType(int nLevel) {
		int nMode = CGameData.getInstance().getGameMode();
		if (nMode == CGameData.GAME_IQ_MODE) {
			return LEVEL_PUZZLE;
		}
		if (nMode == CGameData.GAME_TIME_ATTACK) {
			return LEVEL_POINT;
		}
		return g_nNormalInfo[nLevel][0];
	}
	
	public int getLevelTime(int nLevel) {
		return isPuzzle() ? g_nPuzzleTime[nLevel] : g_nNormalInfo[nLevel][1];
	}
	
	/**
	 * Points on a points level, combo length on a combo level; a puzzle's target is its number of
	 * cubes that are not gray.
	 */
	public int getLevelCount(int nLevel) {
		if (isPuzzle()) {
			int nCount = 0;
			for (char c : getBoard(nLevel).toCharArray()) {
				if (c != '.' && c != '/' && c != 'X') nCount++;
			}
			return nCount;
		}
		return g_nNormalInfo[nLevel][2];
	}
	
	/**
	 * Refill weight of cube type 0-4 (red, green, blue, star, block).
	 */
	public int getLevelCubeRandom(int nLevel, int nType) {
		return g_nNormalInfo[nLevel][3 + nType];
	}
	
	/**
	 * Row 0 is the bottom row. Returns -1 for an empty cell, 0-5 for red, green, blue, star, block,
	 * gray and 6-9 for locked red, green, blue, block.
	 */
	public int getLevelCube(int nLevel, int nRow, int nColumn) {
		char c = getBoard(nLevel).charAt((5 - nRow) * 7 + nColumn);
		return CUBE_CHARS.indexOf(c);
	}
}
