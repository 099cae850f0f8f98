package com.qf365.JujinShip00073;

import android.widget.GridView;

import aopserver.ContentServer;

import org.junit.Test;

import java.io.File;

/**
 * The start command (see README): runs the content server replacement on its sample data, starts
 * the app from its launcher on a phone with a network and a cell, and prints the first screen.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		server.stop();
		server = ContentServer.fromFile(new File("stubs/data/aop.json"));
		System.setProperty("aop.server", "http://127.0.0.1:" + server.start(0));
		TupianActivity featured = launch();
		GridView grid = (GridView) featured.findViewById(R.id.product_grid);
		waitFor(() -> grid.getAdapter().getCount() > 0 && !featured.progressDialog.isShowing());
		System.out.println("== " + featured.getString(R.string.app_name) + ": 精选 ==");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println(text(grid, i, R.id.jinxuan_title) + "  ¥" + text(grid, i, R.id.jinxuan_jiage)
					+ "  (原价 " + text(grid, i, R.id.jinxuan_jiage_original) + ")");
		}
	}
}
