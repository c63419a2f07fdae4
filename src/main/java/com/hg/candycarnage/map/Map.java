/*
 * Lays out the playing field as two grids of randomly chosen tile sprites, one on each side of the
 * meat grinder, and puts a sky sprite behind them. init reads the grinder's geometry from
 * GameScene.getInstance().meatgrinder, so that object must exist first. It then measures one tile
 * and derives the column and row counts. After that it fills the left grid, the right grid and the
 * sky in turn. Each grid loads the shared tile-name pools through createTilePools before drawing
 * from them. The static mapWidth and mapHeight are also read by MeatGrinder's hit test.
 */
package com.hg.candycarnage.map;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.util.Util;

import java.util.Vector;

public class Map extends CCNode {
	
	/**
	 * Side selectors passed to createTilePools and the getTiles methods; the left side uses candy
	 * tiles and the right side uses butcher tiles.
	 */
	private static final int MAP_LEFTHANDSIDE = 0;
	private static final int MAP_RIGHTHANDSIDE = 1;
	
	public static final int Z_VALUE_MEATGRINDER_BG = 0;
	public static final int Z_VALUE_MEATGRINDER = 10;
	public static final int Z_VALUE_PLAYGROUND = 20;
	public static final int Z_VALUE_GAME_OBJECTS = 30;

	
	/**
	 * Static and shared with MeatGrinder.isPointOnMeatGrinder. mapWidth starts as the screen width
	 * but init overwrites it, while mapHeight fixes the grids to three quarters of the screen
	 * height.
	 */
	public static float mapWidth = Util.width;
	public static float mapHeight = (Util.height * 0.75f);
	
	public float tileWidth;
	public float tileHeight;
	
	/**
	 * Raised by each init and lowered when the garbage collector finalizes a Map, so it counts
	 * initialized maps that have not yet been collected.
	 */
	public static int instances = 0;
	
	/**
	 * Column and row counts of the left grid; mapTilesY is reused for the right grid, and
	 * mapTilesX can grow by six in addLeftMapTiles.
	 */
	private int mapTilesX;
	private int mapTilesY;
	
	private float rightMapStartX;
	
	private int rightMapTilesX;
	
	/**
	 * Tile file-name pools for the side currently being built; createTilePools replaces them with
	 * new vectors and clearTilePools empties them.
	 */
	private Vector<String> tilesTop;
	private Vector<String> tilesCenter;
	private Vector<String> tilesUpperCorner;
	private Vector<String> tilesCliff;
	

	@Override
	protected void finalize() throws Throwable {
		instances--;
		super.finalize();
	}


	@Override
	public void init() {
		super.init();
		instances++;
		

		// With the grinder's 2 axles 95 apart, starting at screen width minus 95, rightMapStartX
		// comes to exactly the screen width. The left map width comes to the screen width minus
		// 85, e.g. 395 on a 480-wide screen.
		rightMapStartX = GameScene.getInstance().meatgrinder.MEATGRINDER_X + (GameScene.getInstance().meatgrinder.MEATGRINDER_AXLES - 1) * GameScene.getInstance().meatgrinder.MEATGRINDER_AXLE_DISTANCE;
		mapWidth = Util.width - GameScene.getInstance().meatgrinder.MEATGRINDER_AXLE_DISTANCE + 10;
		this.setPosition(0, 0);
		
		// The first center tile's size is taken as the size of every tile. The +1 rounds the
		// counts up so a partial tile covers the remainder, e.g. 395 / 64 gives 6, so 7 columns
		// for a tile 64 wide.
		CCSprite tile = CCSprite.spriteWithSpriteFrameName("tiles_center_candy_1.png");
		tileWidth = tile.contentSize().width;
		tileHeight = tile.contentSize().height;
		mapTilesX = (int) (mapWidth / tileWidth) + 1;
		mapTilesY = (int) (mapHeight / tileHeight) + 1;

		
		
		// This is width - 95 + 35, e.g. 420 on a 480-wide screen, and it gives the right grid's
		// column count the same way.
		float rightMapWidth = Util.width - (GameScene.getInstance().meatgrinder.MEATGRINDER_AXLES - 1) * GameScene.getInstance().meatgrinder.MEATGRINDER_AXLE_DISTANCE + (7 * 5);
		rightMapTilesX =  (int) (rightMapWidth / tileWidth) + 1;
		
		// Each add method loads its own side's pools before drawing from them, and the pools are
		// cleared only after both grids are built; afterwards getRandomTile would throw until
		// createTilePools runs again.
		addLeftMapTiles();
		addRightMapTiles();
		addBackground();
		clearTilePools();
	}
	
	
	private void createTilePools(int mapType) {
		tilesUpperCorner = getTilesUpperCorner(mapType);
		tilesCliff = getTilesCliff(mapType);
		tilesTop = getTilesTop(mapType);
		tilesCenter = getTilesCenter(mapType);
	}


	/**
	 * The sky is anchored at its top center and placed 4 above the top edge, and it is added to
	 * the game scene rather than to this node.
	 */
	private void addBackground() {
		CCSprite sky = CCSprite.spriteWithFile("background_1.png");
		sky.setAnchorPoint(0.5f, 1.0f);
		sky.setPosition((Util.width / 2), Util.height + 4f);
		GameScene.getInstance().addChild(sky);
	}
	

	
	/**
	 * Only the right-side pools are still referenced here, because createTilePools replaced the
	 * left-side ones with new vectors.
	 */
	private void clearTilePools() {
		tilesCenter.clear();
		tilesUpperCorner.clear();
		tilesCliff.clear();
		tilesTop.clear();
	}
	

	/**
	 * Builds the left grid outward from the grinder. Column 0 sits at the right edge of the map,
	 * so the corner tile is at the top right, the top row runs leftward from it, and the cliff
	 * column runs down beneath it.
	 */
	private void addLeftMapTiles() {
		createTilePools(MAP_LEFTHANDSIDE);
		
		String randomTile = getRandomTile(tilesUpperCorner);
		CCSprite tile = CCSprite.spriteWithSpriteFrameName(randomTile);
		setTilePositionByRasterL(tile, 0, 0);
		addChild(tile, Z_VALUE_PLAYGROUND);
		
		// widen the map in level 1 to fill the blank with tiles
		if(Game.currentLevel == 1){
			// This changes the field itself; the right grid uses rightMapTilesX and is not
			// affected.
			mapTilesX += 6;
		}
		for (int x = 1; x < mapTilesX; x++) {
			tile = CCSprite.spriteWithSpriteFrameName(getRandomTile(tilesTop));
			setTilePositionByRasterL(tile, x, 0);
			addChild(tile, Z_VALUE_PLAYGROUND);
		}
		
		for (int y = 1; y < mapTilesY; y++) {
			tile = CCSprite.spriteWithSpriteFrameName(getRandomTile(tilesCliff));
			setTilePositionByRasterL(tile, 0, y);
			addChild(tile, Z_VALUE_PLAYGROUND);
		}
		
		for (int y = 1; y < mapTilesY; y++) {
			for (int x = 1; x < mapTilesX; x++) {
				tile = CCSprite.spriteWithSpriteFrameName(getRandomTile(tilesCenter));
				// Roughly half of the center tiles are flipped horizontally, which mirrors their
				// texture.
				if(Util.rand.nextFloat() > 0.5) {
					tile.setScaleX(-1);
				}
				setTilePositionByRasterL(tile, x, y);
				addChild(tile, Z_VALUE_PLAYGROUND);
			}
		}
	}

	
	
	
	/**
	 * Mirrors addLeftMapTiles on the far side of the grinder. Columns grow rightward from
	 * rightMapStartX, and the corner and top-row tiles are raised by 8 because true is passed for
	 * them; the top-row tiles here are also flipped at random.
	 */
	private void addRightMapTiles() {
		createTilePools(MAP_RIGHTHANDSIDE);
		
		String randomTile = getRandomTile(tilesUpperCorner);
		CCSprite tile = CCSprite.spriteWithSpriteFrameName(randomTile);
		setTilePositionByRasterR(tile, 0, 0, true);
		addChild(tile, Z_VALUE_PLAYGROUND);
		
		for (int x = 1; x < rightMapTilesX; x++) {
			tile = CCSprite.spriteWithSpriteFrameName(getRandomTile(tilesTop));
			if(Util.rand.nextFloat() > 0.5) {
				tile.setScaleX(-1);
			}
			setTilePositionByRasterR(tile, x, 0, true);
			addChild(tile, Z_VALUE_PLAYGROUND);
		}
		
		for (int y = 1; y < mapTilesY; y++) {
			tile = CCSprite.spriteWithSpriteFrameName(getRandomTile(tilesCliff));
			setTilePositionByRasterR(tile, 0, y, false);
			addChild(tile, Z_VALUE_PLAYGROUND);
		}
		
		for (int y = 1; y < mapTilesY; y++) {
			for (int x = 1; x < rightMapTilesX; x++) {
				tile = CCSprite.spriteWithSpriteFrameName(getRandomTile(tilesCenter));
				if(Util.rand.nextFloat() > 0.5) {
					tile.setScaleX(-1);
				}
				setTilePositionByRasterR(tile, x, y, false);
				addChild(tile, Z_VALUE_PLAYGROUND);
			}
		}
	}
	
	
	/**
	 * Picks uniformly among the pool's names. The pools built by the getTiles methods for the two
	 * sides hold one, two or four names, and an empty pool makes nextInt throw
	 * IllegalArgumentException.
	 */
	private String getRandomTile(Vector<String> tilePool) {
		int randomIndex = Util.rand.nextInt(tilePool.size()); // a number between 0 to tiles[x].size -1 
		return tilePool.get(randomIndex);
	}
	
	
	/**
	 * Turns a grid cell into the tile's center point, counting columns leftward from mapWidth and
	 * rows downward from mapHeight; e.g. with 64-wide tiles and mapWidth 395, column 1 is centered
	 * at 395 - 64 - 32 = 299.
	 */
	private void setTilePositionByRasterL(CCNode node, int posX, int posY) {

		float x = mapWidth - (posX * tileWidth) - (tileWidth / 2);
		float y = mapHeight - (posY * tileHeight) - (tileHeight / 2);	
		node.setPosition(x, y);
	}

	
	/**
	 * Uses the same row rule as the left grid, but columns count rightward from rightMapStartX, so
	 * column 0 is centered half a tile right of that start.
	 */
	private void setTilePositionByRasterR(CCNode node, int posX, int posY, boolean isTopOrCornerTile) {
		int shiftY = 0;
		if (isTopOrCornerTile) {
			shiftY = 8;
		}
		
		float x = rightMapStartX + (posX * tileWidth) + (tileWidth / 2);
		float y = mapHeight - (posY * tileHeight) - (tileHeight / 2) + shiftY;	
		node.setPosition(x, y);
	}
	

	
	/**
	 * For each side the corner and cliff pools hold a single name, so those tiles never vary,
	 * while the top pool holds two names and the center pool four.
	 */
	private Vector<String> getTilesUpperCorner(int mapType) {
		Vector<String> tiles = new Vector<String>();
		

		final String tileName0;
		
		switch (mapType) {
		case MAP_LEFTHANDSIDE:
			tileName0 = "tiles_corner_1.png";
			break;
		case MAP_RIGHTHANDSIDE:
			tileName0 = "tiles_butcher_corner_1.png";
			break;
		default:
			tileName0 = "";
		}				
		
		tiles.add(tileName0);

		return tiles;
	}
	
	
	private Vector<String> getTilesCliff(int mapType) {
		
		Vector<String> tiles = new Vector<String>();
		

		final String tileName0;
		
		switch (mapType) {
		case MAP_LEFTHANDSIDE:
			tileName0 = "tiles_cliff_1.png";
			break;
		case MAP_RIGHTHANDSIDE:
			tileName0 = "tiles_butcher_cliff_1.png";
			break;
		default:
			tileName0 = "";
		}		
		

		
		tiles.add(tileName0);

		return tiles;
	}
	

	
	private Vector<String> getTilesTop(int mapType) {
		Vector<String> tiles= new Vector<String>();
		
		final String tileName0;
		final String tileName1;
		
		switch (mapType) {
		case MAP_LEFTHANDSIDE:
			tileName0 = "tiles_top_1.png";
			tileName1 = "tiles_top_2.png";
			break;
		case MAP_RIGHTHANDSIDE:
			tileName0 = "tiles_butcher_top_1.png";
			tileName1 = "tiles_butcher_top_2.png";
			break;
		default:
			tileName0 = "";
			tileName1 = "";
		}		
		

		tiles.add(tileName0);
		tiles.add(tileName1);


		return tiles;
	}

	
	private Vector<String> getTilesCenter(int mapType) {
		Vector<String> tiles = new Vector<String>();
		
		final String tileName0;
		final String tileName1;
		final String tileName2;
		final String tileName3;

		switch (mapType) {
		case MAP_LEFTHANDSIDE:
			tileName0 = "tiles_center_candy_1.png";
			tileName1 = "tiles_center_candy_2.png";
			tileName2 = "tiles_center_gras_1.png";
			tileName3 = "tiles_center_gras_2.png";
			break;
		case MAP_RIGHTHANDSIDE:
			tileName0 = "tiles_butcher_center_1.png";
			tileName1 = "tiles_butcher_center_2.png";
			tileName2 = "tiles_butcher_center_3.png";
			tileName3 = "tiles_butcher_center_4.png";
			break;
		default:
			tileName0 = "";
			tileName1 = "";
			tileName2 = "";
			tileName3 = "";
			break;
		}				

		tiles.add(tileName0);
		tiles.add(tileName1);
		tiles.add(tileName2);
		tiles.add(tileName3);
		
		return tiles;
	}
	
	
}
