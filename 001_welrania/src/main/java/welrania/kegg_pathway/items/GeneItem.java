/*
 * Renders one gene as a box with a text caption and holds the data its annotations show: a flux
 * value, a sorted key/value info map and the width of the widest info line. The flux, chart and
 * info setters pass their data on to the attached ExtraInfoItem, which draws them. Moving the gene
 * first shifts those annotations by the same distance and then moves the gene and its caption. An
 * optional cross is drawn through a swappable inner drawer that draws nothing unless
 * setDeadMark(true) installed the marking version.
 */
package welrania.kegg_pathway.items;

import obmevio.DefaultItem;
import obmevio.geom.Rectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.TreeMap;

public class GeneItem extends Rectangle {

    public GeneItem(String pName, Point2D p, double pWidth, double pHeight, Color pColor, Color pBGColor, int pLayer) {
        super(p, pWidth, pHeight, pColor, pBGColor, pLayer);

        name = pName;
        caption = name;

        // w and h are not the box size but offsets from the center to the caption baseline: width
        // 46, height 34 and center (100, 50) give w = 20, h = 4 and text at (80, 46).
        w = (float) pWidth / 2 - 3;  // 幅は引数の1/2 後の計算のため
        h = (float) pHeight / 2 - 13; // 縁分下にずらすため13
        //左上座標
        x = ((float) p.getX()) - w; //中心座標 -w => 左上座標
        y = ((float) p.getY()) - h;
    }

    
    /*!
     *	@brief 表示設定
     */
    public static boolean isShowCaption = true;
    /*****
     * 描画する遺伝子の名称
     *****/
    public String name;
    public String caption;//!<表示文字列: Name or ID

    /****
     *** Geneの描画に関する変数
     ****/
    public float x, y;
    public float w, h;
    public Font font = new Font("Serif", Font.PLAIN, 9);

    /*!
     *	@brief GeneItem に付随する追加情報の描画をするクラスへのポインタ
     */
    public ExtraInfoItem extraItem = null;

    /*!
     *	@brief GeneItem に関する各種情報
     */
    public Double flux = Double.NaN;
    public boolean isShowExtraInfo = false;
    public TreeMap<String, String> extraInfoMap = new TreeMap<String, String>();

    /**
     * Only grows, so removing or shortening entries never narrows the info box it sizes.
     */
    double maxWidth = 0;

    public boolean isDead = false; // 現れてはいけない遺伝子Markを出すか
    ExtraDrawer extraDrawer = new ExtraDrawer();

    /*!
     *	@brief 現れてはいけないGeneに関しての記号の表示、非表示
     */
    public void setDeadMark(boolean pIsDead) {

        isDead = pIsDead;

        if (isDead) {
            // The replacement draws a 20 x 20 px cross through the gene's center, red when active
            // and black otherwise.
            extraDrawer = new ExtraDrawer() {

                public void drawMark(Graphics g, Color c) {
                    g.setColor(c);
                    g.drawLine((int) (center.getX() + 10), (int) (center.getY() + 10), (int) (center.getX() - 10), (int) (center.getY() - 10));
                    g.drawLine((int) (center.getX() + 10), (int) (center.getY() - 10), (int) (center.getX() - 10), (int) (center.getY() + 10));
                }

            };
        } else {
            extraDrawer = new ExtraDrawer();
        }
    }

    /*!
     *	@brief 追加情報の設定
     *	@param pExtraInfoMap
     */
    public void setExtraInfo(TreeMap<String, String> pExtraInfoMap) {

        // Merges into the existing map: keys already present get new values and other entries
        // remain.
        extraInfoMap.putAll(pExtraInfoMap);

        Graphics2D g = (Graphics2D) new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        // 表示の一番幅をとる文字列を選択する
        for (String key : extraInfoMap.keySet()) {
            // Width of the widest "key: value" line as drawn, plus 10 px of padding, measured
            // through a throwaway image context.
            maxWidth = Math.max(maxWidth, DefaultItem.getTextWidth(g, key + ": " + extraInfoMap.get(key)) + 10);
        }

        // Creates the info box on first use; later calls leave the existing box in place.
        if (extraItem != null) {
            extraItem.initExtraInfo();
        }

    }

    /*!
     *	@brief FluxValue情報のクリア
     */
    public void clearFlux() {

        if (extraItem != null) {
            extraItem.clearFlux();
        }
    }

    /*!
     *	@brief Flux情報の更新
     *	@param pFlux
     */
    public void setFlux(Double pFlux) {

        // The ExtraInfoItem call also stores the flux on this gene before building the label.
        extraItem.setFlux(pFlux);
        this.flux = pFlux;
    }

    /*!
     *	@brief Flux値の分布グラフを設定
     *	@param pVvals
     *	@param pZeroPos
     */
    public void setFluxChart(double[] pVvals, double pZeroPos) {

        extraItem.setFluxChart(pVvals, pZeroPos);
    }

    /*!
     *	@brief 実測値グラフの設定
     *	@param pVvals
     */
    public void setGeneExpressChart(String name, double[][] pVvals, double pZeroPos) {

        extraItem.setGeneExpressChart(name, pVvals, pZeroPos);
    }

    // ---描画系
    /*!
     * @brief アクティブ時の描画処理関数
     * @param g 描画用コンテキスト
     * @param pColor 色指定
     */
    @Override
    public void drawActive(Graphics2D g, Color pColor) {
        super.drawActive(g, pColor);
        g.setFont(font);
        g.setColor(pColor);
        g.drawString((isShowCaption) ? caption : name, x, y);

        extraDrawer.drawMarkActive(g);
    }

    /*!
     * @brief アクティブ時以外の描画処理関数
     * @param g 描画用コンテキスト
     */
    @Override
    public void drawItem(Graphics2D g) {
        super.drawItem(g);
        g.setFont(font);
        g.setColor(color);
        g.drawString((isShowCaption) ? caption : name, x, y);

        extraDrawer.drawMarkItem(g);
    }

    /*!
     * @brief 単語の検索を行う 遺伝子名称、表示名でも検索結果を返す
     * @param key 検索単語
     * @return true=含まれる false=含まれない
     */
    @Override
    public boolean isContainText(String key) {
        // Only the displayed text is upper-cased, so key is matched against the upper-case form.
        if (((isShowCaption) ? caption : name).toUpperCase().contains(key)) {
            return true;
        }
        return false;
    }

    /*!
     * @brief 座標変更関数
     * @param p 移動先のPoint2D
     */
    @Override
    public void setCenterCoords(Point2D p) {
        if (extraItem != null) {
            // Must run before the center changes, since the annotation shift is measured from the
            // old center.
            extraItem.updateAllCoords(p);
        }

        super.setCenterCoords(p);

        x = ((float) p.getX()) - w; //中心座標 -w => 左上座標
        y = ((float) p.getY()) - h;
    }

    /**
     * Base behavior draws no mark; only the red or black color differs between active and normal
     * painting.
     */
    public class ExtraDrawer {

        public void drawMarkActive(Graphics g) {
            drawMark(g, Color.RED);
        }

        public void drawMarkItem(Graphics g) {
            drawMark(g, Color.BLACK);
        }

        public void drawMark(Graphics g, Color c) {
        }
    }

}
