/*
 * Defines a simple chemical as an Oval whose two size arguments are the same diameter.
 */
package sbgn.items;

import obmevio.geom.Oval;

import java.awt.Color;
import java.awt.geom.Point2D;

public class SimpleChemical extends Oval {

	public SimpleChemical(Point2D p, double pDiameter, Color pColor, Color pBGColor, int pLayer) {
		super(p, pDiameter, pDiameter, pColor, pBGColor, pLayer);
	}
}
