/*
 * Moves and draws one hazard gadget along a track and draws chains of spark sprites. A track is a
 * point it circles, a horizontal or vertical rail, a diagonal line, a circle or an ellipse. Each
 * constructor overload fills in origin, ends, length, radius and speed, and each draw method reads
 * those fields once per frame. Per frame it advances the position, draws the track in one grey,
 * draws the sprite, and flips direction at the ends. The sprite sheets, the spark sprite, the spin
 * toggle and the spark counters are static and shared by every gadget.
 */
package solbelix;

import javax.microedition.lcdui.Graphics;

import unnamed.Sprite;
import unnamed.SpriteSheet;

public final class SparkGadget {
	/**
	 * Half the gadget size, added in drawDiagonalBounce and drawOrbit so the track line is shifted
	 * by half a sprite.
	 */
	private int halfSize = GameData.gadgetSize / 2;

	int originX;

	int originY;

	int type;

	int mode;

	int posX;

	int posY;

	private int rightEnd;

	private int bottomEnd;

	/**
	 * 0 moves forward (right, down, or away from the origin on a diagonal) and 1 moves back; the
	 * reverse variants start moving left or up on 0.
	 */
	private int direction = 0;

	private int angle = 0;

	private int radius;

	private int speed = 5;

	boolean running;

	private boolean horizontal;

	private int length;

	private int angleDeg;

	private static SpriteSheet gadgetImages = new SpriteSheet();

	private static SpriteSheet sparkImages = new SpriteSheet();

	/**
	 * Scale the length argument into pixels. A length of 10 gives a 40 px horizontal reach and a
	 * 20 px vertical reach.
	 */
	private static int xStep = 4;

	private static int yStep = 2;

	private static int segmentCount;

	private Sprite sprite;

	private static Sprite sparkSprite;

	private Graphics canvasGraphics;

	private double currentX;

	private double currentY;

	private double endX;

	private double endY;

	private boolean reversed;

	/**
	 * Shared between spin gadgets, so successive spin gadgets alternate: the first is not
	 * reversed, the second is, the third is not.
	 */
	private static boolean reverseToggle = false;
	
	private int leftEnd = 0;
	private int topEnd = 0;
	private int extent = 0;

	private static int sparkFrame = 0;
	private static int burstCount;

	/**
	 * Only this constructor loads the two static sheets and creates sparkSprite; until it runs,
	 * sparkSprite is null.
	 */
	public SparkGadget(Graphics g) {
		canvasGraphics = g;
		g.setColor(222, 219, 217);
		gadgetImages.load(SpriteSheet.readResource("/gadgets.AF"), true);
		sparkImages.load(SpriteSheet.readResource("/spark.AF"), true);
		sparkSprite = new Sprite(sparkImages, 0);
	}

	/**
	 * Spinning gadget, mode 1
	 * @param g
	 * @param type
	 * @param x
	 * @param y
	 * @param reverse
	 * @param speed
	 */
	public SparkGadget(Graphics g, int type, int x, int y, boolean reverse,
			int speed) {
		canvasGraphics = g;
		g.setColor(222, 219, 217);
		this.type = type;
		mode = 1;
		horizontal = type == 0;
		if (horizontal) {
			sprite = new Sprite(gadgetImages, 0);
		} else {
			sprite = new Sprite(gadgetImages, 1);
		}
		
		if ( reverseToggle ) {
			reversed = true;
			reverseToggle = false;
		} else {
			reverseToggle = true;
			reversed = false;
		}
		
		this.originX = x;
		this.originY = y;
		posX = x;
		posY = y;
		running = true;
	}

	public SparkGadget(Graphics g, int type, int x, int y, int length,
			int speed, boolean reverse, int angle, int mode) {
		canvasGraphics = g;
		g.setColor(222, 219, 217);
		this.mode = mode;
		this.type = type;
		horizontal = type == 0;
		originX = x;
		originY = y;
		currentX = x;
		currentY = y;
		// Unlike the next overload, length is stored scaled. With length 10 and angle 0,
		// this.length is 40, endX is x + 40 and endY is y. At angle 90, endY is y - 40, because
		// screen y grows downward and the sine is subtracted.
		this.length = length * xStep;
		/*
		 * Align right edge end, etc
		 */
		rightEnd = x + length * xStep;
		bottomEnd = y + length * yStep;
		/*
		 * Align gadget end point
		 */
		angleDeg = angle;
		endX = originX + Math.cos(Math.toRadians(angleDeg)) * this.length;
		endY = originY - Math.sin(Math.toRadians(angleDeg)) * this.length;

		if (horizontal) {
			sprite = new Sprite(gadgetImages, 0);
		} else {
			sprite = new Sprite(gadgetImages, 1);
		}
		this.speed = speed;
		running = true;
		// Radius uses yStep here, so length 10 gives 20.
		radius = length * yStep;
	}

	/**
	 * @param g
	 * @param type
	 *            -- 0 uses the horizontal sprite
	 * @param x
	 * @param y
	 * @param length
	 * @param speed
	 * @param reverse
	 * @param mode
	 */
	public SparkGadget(Graphics g, int type, int x, int y, int length,
			int speed, boolean reverse, int mode) {
		canvasGraphics = g;
		g.setColor(222, 219, 217);
		this.mode = mode;
		this.type = type;
		horizontal = type == 0;
		/*
		 * Always true; modes 8 and 9 then adjust the values below
		 */
		if (mode != 8 || mode != 9) {
			posX = x;
			originX = x;
			originY = y;
			posY = y;
			this.length = length;
			/*
			 * Align right edge end, etc
			 */
			rightEnd = x + length * xStep;
			bottomEnd = y + length * yStep;
		}

		// Mode 8 starts at the right end and runs back toward x. With x 10 and length 10, rightEnd
		// is 50, so the gadget starts at 50 and travels between 10 and 50.
		if (mode == 8) {
			originY = y;
			posY = y;
			this.length = length;
			rightEnd = x + length * xStep;
			bottomEnd = y + length * yStep;

			posX = rightEnd;
			originX = rightEnd;
			leftEnd = x;
		}
		
		// Mode 9 starts at the bottom end and keeps y as the top limit for drawVerticalReverse.
		if (mode == 9) {
			this.length = length;
			bottomEnd = y + length * yStep;
			
			posX = x;
			originX = x;
			leftEnd = x;
			
			originY = bottomEnd;
			posY = bottomEnd;
			topEnd = y;
		}

		if (horizontal) {
			sprite = new Sprite(gadgetImages, 0);
		} else {
			sprite = new Sprite(gadgetImages, 1);
		}
		this.speed = speed;
		running = true;
		// Here length is kept unscaled while radius uses xStep, so length 10 gives radius 40.
		radius = length * xStep;
	}

	/**
	 * Spark spinning around its origin
	 * @param g
	 */
	public final void drawSpin(Graphics g) {
		// Angle steps 5 degrees per frame and wraps near the ends of 0..360 rather than exactly at
		// them.
		if (running) {
			if (reversed) {
				angle = angle - 5;
				if (angle < 5) {
					angle = 360;
				}
			} else {
				angle = angle + 5;
				if (angle > 355) {
					angle = 2;
				}
			}
		}

		// The sprite is drawn before the position is recomputed, so each frame shows the point
		// from the previous frame, 6 px from the origin.
		sprite.draw(g, posX, posY, 0, true);

		posX = originX + (int) (6 * Math.cos(Math.toRadians(angle)));
		posY = originY - (int) (6 * Math.sin(Math.toRadians(angle)));
	}

	public final void drawHorizontal(Graphics canvas) {
		if (running) {
			if (direction == 0) {
				posX += speed;
			}
			if (direction == 1) {
				posX -= speed;
			}
		}
		canvas.setColor(222, 219, 217);
		canvas.drawLine(originX, originY, rightEnd, originY);
		sprite.draw(canvas, posX, posY, 0, true);
		// Bounds are tested after moving and drawing, so the sprite can pass an end by up to speed
		// - 1 px. With origin 10, end 50 and speed 7, it visits 10, 17, …, 45, 52 and then turns.
		if (posX >= rightEnd) {
			direction = 1;
		}
		if (posX <= originX) {
			direction = 0;
		}
	}
	
	public final void drawHorizontalReverse(Graphics g) {
		if (running) {
			if (direction == 0) {
				posX -= speed;
			}
			if (direction == 1) {
				posX += speed;
			}
		}
		g.setColor(222, 219, 217);
		g.drawLine(leftEnd, originY, rightEnd, originY);
		sprite.draw(g, posX, posY, 0, true);
		// The origin is the right end here, as set up by mode 8, so direction 0 moves left toward
		// leftEnd.
		if (posX >= originX) {
			direction = 0;
		}
		if (posX <= leftEnd) {
			direction = 1;
		}
	}

	/**
	 *  Vertical Spark
	 * @param canvas
	 */
	public final void drawVertical(Graphics canvas) {
		if (running) {
			if (direction == 0) {
				posY += speed;
			}
			if (direction == 1) {
				posY -= speed;
			}
		}
		canvas.setColor(222, 219, 217);
		canvas.drawLine(originX, originY, originX, bottomEnd);
		sprite.draw(canvas, posX, posY, 0, true);
		// Same overshoot rule as drawHorizontal, applied to y between originY and bottomEnd.
		if (posY >= bottomEnd) {
			direction = 1;
		}
		if (posY <= originY) {
			direction = 0;
		}
	}
	
	/**
	 * Draws vertical, reverse
	 * @param g
	 */
	public final void drawVerticalReverse(Graphics g) {
		if (running) {
			if (direction == 0) {
				posY -= speed;
			}
			if (direction == 1) {
				posY += speed;
			}
		}
		g.setColor(222, 219, 217);
		g.drawLine(originX, topEnd, originX, bottomEnd);
		sprite.draw(g, posX, posY, 0, true);
		if (posY >= originY) {
			direction = 0;
		}
		// The strict comparison lets the sprite reach topEnd exactly and take one more step up
		// before it turns.
		if (posY < topEnd) {
			direction = 1;
		}
	}
	
	/**
	 * extent is the distance travelled from the origin along angleDeg. With angle 90, originY 100
	 * and extent 40, currentY is 60.
	 */
	public final void drawDiagonal(Graphics g) {
		if (running) {
			if (direction == 0) {
				extent += speed;
			}
			if (direction == 1) {
				extent -= speed;
			}
		}
		currentX = originX + Math.cos(Math.toRadians(angleDeg)) * extent;
		currentY = (originY - Math.sin(Math.toRadians(angleDeg)) * extent);

		g.setColor(222, 219, 217);
		g.drawLine(originX, originY, (int) endX, (int) endY);
		sprite.draw(g, (int) currentX, (int) currentY, 0, true);

		posX = (int) currentX;
		posY = (int) currentY;
		// Turns when any truncated coordinate equals the same coordinate of the end point or of
		// the origin.
		if ((int) currentX == (int) endX || (int) currentY == (int) endY
				|| (int) currentX == originX || (int) currentY == originY) {
			if (direction == 1) {
				direction = 0;
			} else {
				direction = 1;
			}
		}
	}

	public final void drawDiagonalBounce(Graphics g) {
		if (running) {
			if (direction == 0) {
				extent += speed;
			}
			if (direction == 1) {
				extent -= speed;
			}
		}

		currentX = originX + Math.cos(Math.toRadians(angleDeg)) * extent;
		currentY = (originY - Math.sin(Math.toRadians(angleDeg)) * extent);
		g.setColor(222, 219, 217);
		// The line is shifted by halfSize on both axes, while the sprite is drawn at the unshifted
		// point.
		g.drawLine(originX + halfSize, originY + halfSize,
				(int) endX + halfSize, (int) endY + halfSize);
		sprite.draw(g, (int) currentX, (int) currentY, 0, true);

		/*
		 * Bounce!
		 */
		if (currentX == endX || currentY == endY || currentX == originX
				|| currentY == originY) {
			// Each time the gadget comes back, the angle grows by 10 and the end point is
			// recomputed from the scaled length. From 345 the angle becomes 355, which is above
			// 350, so it resets to 5.
			if (direction == 1) {
				direction = 0;
				angleDeg += 10;
				if (angleDeg > 350) {
					angleDeg = 5;
				}
				endX = originX + (Math.cos(Math.toRadians(angleDeg)) * length);
				endY = originY - (Math.sin(Math.toRadians(angleDeg)) * length);
			} else {
				direction = 1;
				endX = originX + (Math.cos(Math.toRadians(angleDeg)) * length);
				endY = originY - (Math.sin(Math.toRadians(angleDeg)) * length);
			}
		}
	}
	
	/**
	 * Circular Gadget
	 * @param g
	 */
	public final void drawCircle(Graphics g, boolean spinLeft) {
		// spinLeft lowers the angle by speed and the other branch raises it. Both wrap: below 5
		// becomes 360, and above 355 becomes 2.
		if (running) {
			if (spinLeft) {
				angle = angle - speed;
				if (angle < 5) {
					angle = 360;
				}
			} else if (!spinLeft) {
				angle = angle + speed;
				if (angle > 355) {
					angle = 2;
				}
			}
		}
		g.setColor(222, 219, 217);
		// A square box of side 2 * radius around the origin with a 360-degree sweep draws the full
		// track circle.
		g.drawArc(originX - radius, originY - radius, radius * 2, radius * 2, 0, 360);
		sprite.draw(g, posX, posY, 0, true);

		posX = originX + (int) (radius * Math.cos(Math.toRadians(angle)));
		posY = originY - (int) (radius * Math.sin(Math.toRadians(angle)));
	}

	/**
	 * Draws on the Graphics stored at construction, and the angle only decreases.
	 */
	public final void drawOrbit(int radiusX, int radiusY) {
		if (running) {
			angle = angle - speed;
			if (angle < 5) {
				angle = 360;
			}
		}
		// Shifting left by one doubles each radius into the ellipse box width and height.
		canvasGraphics.drawArc(originX - radiusX + halfSize, originY - radiusY
				+ halfSize, radiusX << 1, radiusY << 1, 0, 360);
		sprite.draw(canvasGraphics, posX, posY, 0, true);

		posX = originX + (int) (radiusX * Math.cos(Math.toRadians(angle)));
		posY = originY - (int) (radiusY * Math.sin(Math.toRadians(angle)));
	}

	/**
	 * Stamps spark sprites every 16 px along the direction given by angle; endX and endY are used
	 * only to measure the length.
	 */
	static void drawSparkLine(Graphics g, int angle, int originX, int originY,
			int endX, int endY) {
		int currentX = originX;
		int currentY = originY;

		/*
		 * We need to segment the line into 16px bits
		 */
		double lineLength = Math.sqrt(((endX - originX) * (endX - originX))
				+ ((endY - originY) * (endY - originY)));
		// A 50 px line gives 3 segments, and since the loop includes segmentCount, stamps fall at
		// 0, 16, 32 and 48 px.
		segmentCount = (int) (lineLength / 16.0);
		burstCount++;
		for (int i = 0; i <= segmentCount; i++) {
			currentX = (int) (originX + Math.cos(Math.toRadians(angle)) * (i << 4));
			// Each stamp is moved back by half the first gadget frame width on both axes.
			currentX = currentX - (gadgetImages.frameWidth(0) / 2);
			currentY = (int) (originY - Math.sin(Math.toRadians(angle)) * (i << 4));
			currentY = currentY - (gadgetImages.frameWidth(0) / 2);

			sparkSprite.draw(g, currentX, currentY, 0, true);

				// sparkFrame counts stamps across all calls; on every fifth stamp it resets and
				// the same spot is drawn a second time.
				if (sparkFrame < 4)
					sparkFrame++;
				else {
					sparkFrame = 0;
					sparkSprite.draw(g, currentX, currentY, 0, true);
				}
		}

		// burstCount counts calls, and every fifth call draws once more at the last stamp
		// position.
		if (burstCount % 5 == 0) {
			sparkSprite.draw(g, currentX, currentY, 0, true);
		}
	}
	
}
