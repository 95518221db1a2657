/*
 * Scores a QR code matrix with four penalties used to compare masks: runs of five or more equal
 * cells, 2x2 blocks of one value, finder-like sequences with a light margin, and imbalance of
 * cells holding 1. Each scorer reads the raw byte array indexed [y][x], and the finder and balance
 * checks treat 1 as dark and any other value as light. maskPatternApplies is separate and tells
 * whether a mask pattern flips the cell at (x, y).
 */
package app.qrcode;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class MaskScorer {

	static int runPenalty(final ByteMatrix matrix) {
		// Rows and columns are scored separately and added, so one cell can count in both a
		// horizontal and a vertical run.
		return runPenaltyInDirection(matrix, true) + runPenaltyInDirection(matrix, false);
	}

	/**
	 * A run of length n >= 5 costs n - 5 + 3, so a run of 7 adds 5.
	 */
	private static int runPenaltyInDirection(final ByteMatrix matrix, final boolean horizontal) {
		final int outerCount = horizontal ? matrix.getHeight() : matrix.getWidth();
		final int innerCount = horizontal ? matrix.getWidth() : matrix.getHeight();
		final byte[][] array = matrix.getArray();
		int penalty = 0;
		for (int i = 0; i < outerCount; i++) {
			// The run counter restarts for each row or column, so runs never span lines, and the
			// first cell always begins a run of one.
			byte previous = -1;
			int runLength = 0;
			for (int j = 0; j < innerCount; j++) {
				final byte bit = horizontal ? array[i][j] : array[j][i];
				if (bit == previous) {
					runLength++;
				} else {
					if (runLength >= 5) {
						penalty += runLength - 5 + 3;
					}
					previous = bit;
					runLength = 1;
				}
			}
			// Adds the run that reaches the end of the line, which the else branch never sees.
			if (runLength >= 5) {
				penalty += runLength - 5 + 3;
			}
		}
		return penalty;
	}

	/**
	 * Each matching 2x2 window adds 3, and overlapping windows count separately, so a solid 3x2
	 * area holds 2 windows and scores 6.
	 */
	static int blockPenalty(final ByteMatrix matrix) {
		final byte[][] array = matrix.getArray();
		final int width = matrix.getWidth();
		final int height = matrix.getHeight();
		int penalty = 0;
		for (int y = 0; y < height - 1; y++) {
			for (int x = 0; x < width - 1; x++) {
				final int value = array[y][x];
				if (value == array[y][x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1]) {
					penalty++;
				}
			}
		}
		return 3 * penalty;
	}

	static int finderPatternPenalty(final ByteMatrix matrix) {
		final byte[][] array = matrix.getArray();
		final int width = matrix.getWidth();
		final int height = matrix.getHeight();
		int penalty = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				final byte[] rowArray = array[y];
				// Margins are clipped at the matrix edge, so a pattern starting at x = 2 needs
				// only cells 0 and 1 light on its left.
				if (
						x + 6 < width &&
								rowArray[x] == 1 &&
								rowArray[x + 1] == 0 &&
								rowArray[x + 2] == 1 &&
								rowArray[x + 3] == 1 &&
								rowArray[x + 4] == 1 &&
								rowArray[x + 5] == 0 &&
								rowArray[x + 6] == 1 &&
								(isRangeLight(rowArray, x - 4, x) || isRangeLight(rowArray, x + 7, x + 11))) {
					penalty++;
				}
				if (
						y + 6 < height &&
								array[y][x] == 1 &&
								array[y + 1][x] == 0 &&
								array[y + 2][x] == 1 &&
								array[y + 3][x] == 1 &&
								array[y + 4][x] == 1 &&
								array[y + 5][x] == 0 &&
								array[y + 6][x] == 1 &&
								(isColumnRangeLight(array, x, y - 4, y) || isColumnRangeLight(array, x, y + 7, y + 11))) {
					penalty++;
				}
			}
		}
		return penalty * 40;
	}

	/**
	 * With 441 cells and 100 of them set to 1, |200 - 441| = 241, 2410 / 441 = 5 in integer
	 * division, and the result is 50. A gap under a tenth of the total scores 0.
	 */
	static int balancePenalty(final ByteMatrix matrix) {
		final byte[][] array = matrix.getArray();
		final int width = matrix.getWidth();
		final int height = matrix.getHeight();
		int activeCount = 0;
		for (int i = 0; i < height; i++) {
			final byte[] rowArray = array[i];
			for (int j = 0; j < width; j++) {
				if (rowArray[j] == 1) {
					activeCount++;
				}
			}
		}
		final int activeMax = matrix.getHeight() * matrix.getWidth();
		final int activeLoss = Math.abs((activeCount << 1) - activeMax);
		return activeLoss * 10 / activeMax * 10;
	}

	/**
	 * Returns true when the pattern's formula gives 0, so pattern 2 applies on columns 0, 3, 6 and
	 * so on. Values outside 0-7 throw.
	 */
	static boolean maskPatternApplies(final int maskPattern, final int x, final int y) {
		final int intermediate;
		final int temp;
		switch (maskPattern) {
			case 0: intermediate = y + x; temp = intermediate & 1; break;
			case 1: intermediate = y; temp = intermediate & 1; break;
			case 2: intermediate = x; temp = intermediate % 3; break;
			case 3: intermediate = y + x; temp = intermediate % 3; break;
			case 4: intermediate = y / 2; temp = (intermediate + x / 3) & 1; break;
			case 5: intermediate = y * x; temp = (intermediate & 1) + intermediate % 3; break;
			case 6: intermediate = y * x; temp = ((intermediate & 1) + intermediate % 3) & 1; break;
			case 7: intermediate = y * x; temp = (intermediate % 3 + ((y + x) & 1)) & 1; break;
			default:
				throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
		}
		return temp == 0;
	}

	/**
	 * Checks the range [from, to) for any 1. Both ends are clamped to the row, so an empty clamped
	 * range returns true.
	 */
	private static boolean isRangeLight(final byte[] array, final int from, final int to) {
		final int realFrom = Math.max(from, 0);
		final int realTo = Math.min(to, array.length);
		for (int i = realFrom; i < realTo; i++) {
			if (array[i] == 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The upper bound is the number of rows.
	 */
	private static boolean isColumnRangeLight(final byte[][] array, final int column, final int from, final int to) {
		final int realFrom = Math.max(from, 0);
		final int realTo = Math.min(to, array.length);
		for (int i = realFrom; i < realTo; i++) {
			if (array[i][column] == 1) {
				return false;
			}
		}
		return true;
	}
}
