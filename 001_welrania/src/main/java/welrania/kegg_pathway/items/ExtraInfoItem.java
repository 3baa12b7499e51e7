/*
 * Draws the annotations attached to one GeneItem: an info box of its key/value pairs, a bar chart
 * of flux values, a chart of expression values per experiment with buttons to cycle or stack
 * experiments, and a small flux label. Each annotation except the label is an ExtraDrawer kept in
 * drawerMap under a fixed key, and both draw paths render every one of them. Hit testing stores
 * the drawer under the point as activeDrawer, and a later center move goes to that drawer alone.
 * updateAllCoords instead shifts every drawer by the distance the gene itself moves. Position,
 * size, flux and the info map are read straight from the owning GeneItem, whose setters forward
 * here.
 */
package welrania.kegg_pathway.items;

import obmevio.DefaultItem;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class ExtraInfoItem extends DefaultItem {

    /**
     * The gene whose position, width, flux and info map every drawer reads when it is built or
     * drawn.
     */
    GeneItem geneItem;

    /**
     * Shared by the info box and the expression chart, which set it on the graphics context before
     * writing text.
     */
    public Font font = new Font("Serif", Font.PLAIN, 9);
    
    /**
     * Drawing order, fixed at construction; compareTo and getLayer both report it.
     */
    public int layer;    

    FluxDraw fluxDraw = new FluxDraw(); // アノテーション(追加情報)の描画用

    /**
     * Keys into drawerMap, so each kind of annotation holds at most one drawer per item.
     */
    final String EXTRA_INFO = "EXTRA_INFO";
    final String FLUX = "FLUX";
    final String FLUX_CHART = "FLUX_CHART";
    final String GENE_CHART = "GENE_CHART";

    
    /**
     * Put replaces an existing entry, so setFluxChart keeps only the newest chart, while the other
     * two keys are filled only when empty. HashMap order decides draw order and which drawer wins
     * a hit test when two overlap.
     */
    HashMap<String, ExtraDrawer> drawerMap = new HashMap<String, ExtraDrawer>();
    /**
     * Target of setCenterCoords and getCenterCoords; when no drawer is under the point it is a
     * fresh placeholder, so a drag then moves nothing visible.
     */
    ExtraDrawer activeDrawer;   //!<1つだけActiveにする

    /**
     * Registers this item with the gene before any drawer exists; the first activeDrawer shares
     * the gene's center point object rather than a copy.
     */
    public ExtraInfoItem(Color c1, Color c2, GeneItem pGeneItem, int pLayer) {
        super(c1, c2);
        layer = pLayer;
        geneItem = pGeneItem;
        geneItem.addSynchronizeItem(this);

        activeDrawer = new ExtraDrawer(geneItem.center);
    }

    /*!
     *	@brief 追加情報Boxの初期化
     */
    public void initExtraInfo() {
        // 現在作成してあるか？
        ExtraDrawer extraDrawer =  drawerMap.get(EXTRA_INFO);
        // まだない
        if (extraDrawer == null) {
            // Placed 30 px right of the gene's text position and raised by the box height plus 5:
            // with 3 entries and y = 80 the top is 80 - 30 - 25 = 25 and the box (3 * 10 + 20 = 50
            // high) ends at 75. A second call keeps the existing box.
            extraDrawer = new ExtraInfoDrawer(new Point2D.Double(geneItem.x + 30, geneItem.y - geneItem.extraInfoMap.size() * 10 - 25));
            drawerMap.put(EXTRA_INFO, extraDrawer);
        }

    }

    /*!
     *	@brief Flux情報のクリア
     */
    public void clearFlux() {
        // NaN marks that no flux is set, and the plain FluxDraw draws nothing.
        geneItem.flux = Double.NaN;
        fluxDraw = new FluxDraw();
    }

    /*!
     *	@brief Flux情報の追加
     *	@param pFlux
     */
    public void setFlux(final Double pFlux) {
        // The flux must be stored before the label object is built, because its field initializers
        // format geneItem.flux to measure the label width.
        geneItem.flux = pFlux;
        fluxDraw = new FluxDraw() {

            Rectangle2D rectangle;
            AlphaComposite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
            
            // A 1x1 off-screen image supplies a graphics context so text can be measured once,
            // when the label is created, rather than on every paint.
            BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = (Graphics2D) img.getGraphics();
            
            // アノテーションの幅
            double captionWidth = getTextWidth(g ,String.format("%.2f", geneItem.flux));
            
            // アノテーションを表示する
            public void drawInfo(Graphics2D g) {

                // The background rectangle is rebuilt from the gene's current text position on
                // each paint, so it follows moves; only its width is fixed at creation.
                rectangle = new Rectangle2D.Double(geneItem.x, geneItem.y + 7, captionWidth, 9);
               
                // The previous composite is restored right after the fill so that only the
                // background is 70% opaque and the number and later drawing stay solid.
                Composite oa = g.getComposite(); // 元の合成設定を退避
                g.setComposite(alphaComp); // アノテーション背景を半透明で描画
                g.setColor(new Color(255, 215, 170));
                g.fill(rectangle);
                g.setComposite(oa);
                g.setColor(new Color(0, 0, 200));
                // The baseline at y + 15 puts the text near the bottom of the 9 px background that
                // starts at y + 7.
                g.drawString(String.format("%.2f", geneItem.flux), geneItem.x, geneItem.y + 15);

            }

        };

    }

    /*!
     *	@brief 実測値を設定する
     *	@param name
     *	@param pVvals
     *	@param pZeroPos
     */
    public void setGeneExpressChart(String name, double[][] pVvals, double pZeroPos) {
        // One expression chart per item collects every experiment; pZeroPos and the position take
        // effect only when the chart is first created and are ignored on later calls.
        GeneExpDrawer geneExpDrawer = (GeneExpDrawer) drawerMap.get(GENE_CHART);
        if(geneExpDrawer == null) {
            // Anchored 5 px right of the gene's half width past its center and 10 px below the
            // center.
            geneExpDrawer = new GeneExpDrawer(new Point2D.Double(geneItem.center.getX() + geneItem.w + 5, geneItem.center.getY() + 10), pZeroPos);
            drawerMap.put(GENE_CHART, geneExpDrawer);
        }

        geneExpDrawer.addGeneExpress(name, pVvals);

    }

    /*!
     *	@brief 解析車の結果グラフを表示
     *	@param pVvals
     *	@param pZeroPos
     */
    public void setFluxChart(double[] pVvals, double pZeroPos) {
        // Each call builds a new chart at the gene's current position and replaces the previous
        // one, so any move applied to the old chart is lost.
        ExtraChartDrawer extraChartDrawer = new ExtraChartDrawer(new Point2D.Double(geneItem.center.getX() + geneItem.w, geneItem.center.getY() - 30), pVvals, pZeroPos);
        drawerMap.put(FLUX_CHART, extraChartDrawer);

    }

    /*!
     *	@brief 座標の配置変更
     *	@param p 基点からの位置の移動
     */
    public void updateAllCoords(Point2D p) {
        // The offset is measured from the gene's current center, so this must run before the
        // gene's center is updated. Example: center (100, 50), p (110, 45) gives (10, -5), and a
        // drawer at (130, 20) moves to (140, 15).
        double distX = p.getX() - geneItem.center.getX();
        double distY = p.getY() - geneItem.center.getY();
        for (String key : drawerMap.keySet()) {
            ExtraDrawer extraDrawer = drawerMap.get(key);
            Point2D oldPoint = extraDrawer.getCoords();
            extraDrawer.setCoords(new Point2D.Double(oldPoint.getX() + distX, oldPoint.getY() + distY));
        }
    }

    /*!
     * @brief DefaultItem.compareToをオーバーライドする 描画順番の変更に用いる。
     * @param item
     * @return 比較結果
     */
    @Override
    public int compareTo(DefaultItem item) {
        // Negative when this item's layer is lower, so an ascending sort puts lower layers first.
        return this.layer - item.getLayer();
    }

    @Override
    public int getLayer() {
        return this.layer;
    }

    // ---- 描画系
    /*!
     * @brief アクティブ時の描画処理関数
     * @param pColor 色指定
     * @param g 描画用コンテキスト
     */
    @Override
    public void drawActive(Graphics2D g, Color pColor) {
        // Every drawer gets the caller's color; the flux label keeps its own fixed colors.
        for (ExtraDrawer extraDrawer : drawerMap.values()) {
            extraDrawer.draw(g, pColor);
        }
        fluxDraw.drawInfo(g);
    }

    /*!
     * @brief アクティブ時以外の描画処理関数
     * @param g 描画用コンテキスト
     */
    @Override
    public void drawItem(Graphics2D g) {
        for (ExtraDrawer extraDrawer : drawerMap.values()) {
            // Same as drawActive but with the inherited item color.
            extraDrawer.draw(g, color);
        }
        fluxDraw.drawInfo(g);
    }

    @Override
    public void drawSynchronized(Graphics2D g) {
        // A synchronized item is drawn exactly as an active one, in red.
        drawActive(g, Color.RED);
    }

    // ---- 当たり判定系
    /*!
     * @brief 選択判定処理
     * @param p 点の指定
     * @return true=選択範囲内 false=選択されていない
     */
    @Override
    public boolean isContains(Point2D p) {
        // Stops at the first drawer hit. Hit tests can change state: the expression chart switches
        // experiments or expands when its buttons are hit, so this call is not a pure query.
        for (ExtraDrawer extraDrawer : drawerMap.values()) {
            if (extraDrawer.isContains(p)) {
                activeDrawer = extraDrawer;
                return true;
            }
        }
        // A miss swaps in a new placeholder so a following setCenterCoords cannot drag the
        // previously selected drawer.
        activeDrawer = new ExtraDrawer(geneItem.center);
        return false;
    }

    /*!
     * @brief 座標変更関数
     * @param p 移動先のPoint2D
     */
    @Override
    public void setCenterCoords(Point2D p) {
        // Moves only the drawer chosen by the last isContains; the gene and the other drawers stay
        // put.
        activeDrawer.setCoords(p);
    }

    /*!
     * @brief 座標取得関数
     * @return 座標を示すPoint2D
     */
    @Override
    public Point2D getCenterCoords() {
        return activeDrawer.getCoords();
    }

    /*!
     *	@brief それぞれの追加情報を描画するのに必要な機能をまとめたクラス
     */
    public class ExtraDrawer { // スーパークラス

        public Point2D point;

        /**
         * Base behavior draws nothing and is never hit, which is what the placeholder activeDrawer
         * relies on.
         */
        public ExtraDrawer(Point2D p) {
            point = p;
        }

        public void draw(Graphics2D g, Color c) {
        }

        public void setCoords(Point2D p) {
            point = p;
        }

        public Point2D getCoords() {
            return point;
        }

        public boolean isContains(Point2D p) {
            return false;
        }
    }

    /*!
     *	@brief 追加情報Boxの描画用クラス
     */
    public class ExtraInfoDrawer extends ExtraDrawer {

        RoundRectangle2D roundRect;

        public ExtraInfoDrawer(Point2D p) {
            super(p);

            // Width is the gene's maxWidth and height 20 px plus 10 px per entry, with 15 px
            // rounded corners; later entries only change the box size when setCoords rebuilds it.
            roundRect = new RoundRectangle2D.Double(point.getX(), point.getY(), geneItem.maxWidth, geneItem.extraInfoMap.size() * 10 + 20, 15, 15);
        }

        public void draw(Graphics2D g, Color c) {

            // While the gene hides its extra info the box is neither drawn nor hit.
            if (geneItem.isShowExtraInfo) { // 追加情報が表示されているか

                g.setFont(font);
                g.setColor(Color.WHITE);
                g.fill(roundRect);
                g.setColor(c);
                g.draw(roundRect);

                int i = 0;
                // The TreeMap gives keys in sorted order; each line is 10 px below the previous,
                // the first baseline 20 px below the top and 5 px in from the left.
                for (String key : geneItem.extraInfoMap.keySet()) {
                    g.drawString(key + ": " + geneItem.extraInfoMap.get(key),
                            (int) (point.getX() + 5), (int) ((point.getY() + (i++) * 10)) + 20);
                }
            }

        }

        public void setCoords(Point2D p) {
            point = p;
            // The box is rebuilt from the current map size and maxWidth, so moving it also picks
            // up entries added since creation.
            roundRect = new RoundRectangle2D.Double(point.getX(), point.getY(), geneItem.maxWidth, geneItem.extraInfoMap.size() * 10 + 20, 15, 15);
        }

        public Point2D getCoords() {
            return point;
        }

        public boolean isContains(Point2D p) {
            if (geneItem.isShowExtraInfo) {
                return roundRect.contains(p);
            }
            return false;
        }

    }

    /*!
     *	@brief 解析車の結果の描画用クラス
     */
    public class ExtraChartDrawer extends ExtraDrawer { // chartを書く？

        Rectangle2D rect;

        double[] vals;
        double maxRate;
        double minRate;

        int ix;
        int iy;
        int abs;
        int absw;

        int w;

        public ExtraChartDrawer(Point2D p, double[] pVvals, double pZeroPos) {
            super(p);
            vals = pVvals;
            maxRate = pZeroPos;
            // pZeroPos is the share of the chart height above the zero line and minRate the share
            // below it, so both sum to 1.
            minRate = 1 - maxRate;

            // Each value gets an 8 px slot, with the bar inset 2 px and 5 px wide; the chart is 20
            // px high.
            ix = 8;
            iy = 20;
            abs = ix / 4;
            absw = (int) (ix * 0.7);

            // One slot per value plus 1 px for the border, e.g. 5 values give 41 px.
            w = (vals.length) * ix + 1;
            rect = new Rectangle2D.Double(point.getX(), point.getY(), w, iy);

        }

        public void draw(Graphics2D g, Color c) {

            g.setColor(Color.WHITE);
            g.fillRect((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());
            g.setColor(Color.GRAY);
            g.drawRect((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());

            // Zero line sits maxRate of the height below the top: with pZeroPos 0.6 it is at y +
            // 12.
            int zeroY = (int) (point.getY() + maxRate * iy);

            g.drawLine((int) point.getX() + 1, zeroY, (int) (point.getX() + w), zeroY);

            g.setColor(c);

            for (int i = 0; i < vals.length; i++) {
                int bw = i * ix;

                // Positive bars grow up by value * 20 * maxRate and the rest down by |value| * 20
                // * minRate, so values within -1..1 stay inside the box. With 0.6, 0.5 gives a 6
                // px bar from y + 6 to y + 12 and -1 an 8 px bar from y + 12 to y + 20; zero takes
                // the lower branch with height 0.
                if (vals[i] > 0) {
                    int bh = (int) (vals[i] * iy * maxRate);
                    g.fillRect((int) (point.getX() + abs + bw), zeroY - bh, absw, bh);
                } else {
                    int bh = (int) (Math.abs(vals[i] * iy * minRate));
                    g.fillRect((int) (point.getX() + abs + bw), zeroY, absw, bh);
                }

            }
        }

        public void setCoords(Point2D p) {
            point = p;
            rect = new Rectangle2D.Double(point.getX(), point.getY(), w, iy);

        }

        public Point2D getCoords() {
            return point;
        }

        public boolean isContains(Point2D p) {
            return rect.contains(p);
        }

    }

    /*!
     *	@brief 実測値グラフの表示用クラス
     */
    public class GeneExpDrawer extends ExtraDrawer { // chartを書く？

        Rectangle2D rect; //グラフの描画領域

        Area cntlRect = null; //slide切替ボタンの描画領域
        Area cntlRect2 = null; //開閉ボタンの領域

        boolean isExtend = false; //複数描画時 重ねて描画する/広げて描画するの変更のためのフラグ

        /**
         * Sorted by name, while nameList keeps the order in which experiments first arrived and is
         * what crrIdx indexes.
         */
        TreeMap<String, double[][]> valMap = new TreeMap<String, double[][]>(); //実験毎の各遺伝子発現値を保持

        ArrayList<String> nameList = new ArrayList<String>(); //実験名を並べておく
        /**
         * -1 only before the first experiment is added; draw returns early in that state, so the
         * index is never read then.
         */
        int crrIdx = -1; //描画する実験名のインデックス

        double maxRate; //最大値/全幅とする0～1の値
        double minRate;

        /**
         * Each value gets a 9 px slot with a 6 px wide box inset 2 px, in a 20 px high panel.
         */
        int ix = 9;
        int iy = 20;
        int abs = ix / 4;
        int absw = (int) (ix * 0.7);

        int w;

        /**
         * *
         * コンストラクタ
         *
         * @param p 貼り付けする座標
         * @param pZeroPos maxRate,minRateの設定
         */
        public GeneExpDrawer(Point2D p, double pZeroPos) {
            super(p);
            maxRate = pZeroPos;
            minRate = 1 - maxRate;

        }

        /**
         * *
         * 実験毎の実測値を追加する
         *
         * @param name 実験名
         * @param pVvals 値
         */
        public void addGeneExpress(String name, double[][] pVvals) {

            // A new experiment becomes the shown one; sending an existing name again only replaces
            // its values and keeps the current selection.
            if (!valMap.containsKey(name)) {
                nameList.add(name);
                crrIdx = nameList.size() - 1;
            }
            valMap.put(name, pVvals);

            // Width grows to the longest series seen and never shrinks, so all panels share it.
            w = Math.max(w, (pVvals.length) * ix + 1);

            // When stacked, each further experiment adds a 20 px panel plus a 10 px gap, e.g. 3
            // experiments give 20 + 2 * 30 = 80 px.
            rect = new Rectangle2D.Double(point.getX(), point.getY(), w, iy + ((isExtend) ? ((nameList.size() - 1) * (iy + 10)) : 0));
            // The cycle arrow points right at the chart's upper left; the expand arrow exists only
            // when there are at least two experiments, pointing down while collapsed and up while
            // stacked.
            cntlRect = createArea(point.getX() - 9, point.getY() - 7, 0);//下向き矢印1個を作成
            if (nameList.size() > 1) { // 複数の実験があるなら
                if (isExtend) { // 広げているなら
                    cntlRect2 = createArea(point.getX() - 9, point.getY() + 6, -Math.PI / 2); // up
                } else { //閉じているなら
                    cntlRect2 = createArea(point.getX() - 3, point.getY(), Math.PI / 2); // down
                }
            }

        }

        /**
         * * 図形を回転、平行移動した状態で作成する
         *
         * @param x 矢印を書き始める位置のx座標（回転元の中心）
         * @param y 同y座標
         * @param angle 回転角[rad]
         * @return Area型の矢印1個
         */
        public Area createArea(double x, double y, double angle) {
            // 矢印の頂点座標
            int[] xpoints = {0, 6, 0, 0};
            // Together with xpoints these form a 6 px right-pointing triangle with its base on the
            // origin.
            int[] ypoints = {0, 3, 6, 0};
            // 矢印を表すポリゴンを作成
            Area arrow = new Area(new Polygon(xpoints, ypoints, 4));
            // 指定座標への平行移動と回転を設定
            AffineTransform translation = new AffineTransform();
            translation.setToTranslation(x, y);
            // The rotation acts on the shape before the translation. With angle pi/2 the tip (6,
            // 3) maps to (-3, 6), so at x - 3 the arrow spans x - 9 to x - 3 and points down.
            translation.rotate(angle);
            // まず回転、その後平行移動
            arrow.transform(translation);
            return arrow;
        }

        public void draw(Graphics2D g, Color c) {

            // Nothing is drawn until an experiment exists.
            if (nameList.isEmpty()) {
                return;
            }

            g.setFont(font); //フォントサイズ指定

            String geneName = nameList.get(crrIdx);
            g.setColor(Color.WHITE);
            // One white fill covers the whole area, including every stacked panel when expanded.
            g.fillRect((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());
            // Stacked mode draws every experiment, each 30 px lower than the previous; collapsed
            // mode draws only the selected one at the top.
            if (isExtend) {
                for (int i = 0; i < nameList.size(); i++) {
                    drawItem(g, c, nameList.get(i), i);
                }
            } else {
                drawItem(g, c, geneName, 0);
            }

            // The buttons appear only with two or more experiments, and the cycle arrow is hidden
            // while stacked because it would have no effect there.
            if (nameList.size() > 1) {
                g.fill(cntlRect2);
                if (!isExtend) {
                    g.fill(cntlRect);
                }
            }
        }

        /**
         * * 描画する処理すべてを行う
         *
         * @param g それを表示するgraphics2Dオブジェクト
         * @param c 色指定
         * @param geneName 名前
         * @param repos 縦方向の移動
         */
        void drawItem(Graphics2D g, Color c, String geneName, int repos) {
            g.setColor(Color.GRAY);
            g.drawRect((int) rect.getX(), (int) rect.getY() + repos * (iy + 10), w, iy);

            // Same split as the flux chart: maxRate of the 20 px panel lies above zero, and repos
            // shifts each panel down by 30 px.
            int zeroY = (int) (point.getY() + maxRate * iy) + repos * (iy + 10);

            g.drawLine((int) point.getX() + 1, zeroY, (int) (point.getX() + w), zeroY);

            double[][] vals = valMap.get(geneName); // double[]{min,mean,max}

            g.setColor(c);

            for (int i = 0; i < vals.length; i++) {
                int bw = i * ix; //各要素の描画開始位置(x座標)を設定

                // The sign of element 0 picks the direction for the whole entry: a box of height
                // |element 0| from the zero line, a short line at each of elements 1 and 2, and a
                // vertical line joining them. The other elements are scaled on the same side even
                // if their sign differs.
                if (vals[i][0] > 0) {//正の分割比?
                    int bh = (int) (vals[i][0] * iy * maxRate);
                    g.drawRect((int) (point.getX() + abs + bw), zeroY - bh, absw, bh); //矩形描画
                    int bh1 = (int) (vals[i][1] * iy * maxRate);
                    int bh2 = (int) (vals[i][2] * iy * maxRate);
                    int tmpx = (int) (point.getX() + abs + bw);
                    g.drawLine(tmpx + 2, zeroY - bh1, tmpx + absw - 2, zeroY - bh1); //中心線
                    g.drawLine(tmpx + 2, zeroY - bh2, tmpx + absw - 2, zeroY - bh2); //中心線上
                    int tmpxm = tmpx + absw / 2;
                    g.drawLine(tmpxm, zeroY - bh1, tmpxm, zeroY - bh2); //中心線間縦線
                } else {
                    // Negative and zero entries are drawn below the zero line, scaled by minRate.
                    int bh = (int) (Math.abs(vals[i][0] * iy * minRate));
                    g.drawRect((int) (point.getX() + abs + bw), zeroY, absw, bh);
                    int bh1 = (int) (Math.abs(vals[i][1] * iy * minRate));
                    int bh2 = (int) (Math.abs(vals[i][2] * iy * minRate));
                    int tmpx = (int) (point.getX() + abs + bw);
                    g.drawLine(tmpx + 2, zeroY + bh1, tmpx + absw - 2, zeroY + bh1); //中心線
                    g.drawLine(tmpx + 2, zeroY + bh2, tmpx + absw - 2, zeroY + bh2); //中心線下
                    int tmpxm = tmpx + absw / 2;
                    g.drawLine(tmpxm, zeroY + bh1, tmpxm, zeroY + bh2); //中心線間縦線
                }

            }

            // The experiment name sits 1 px above the top of its own panel.
            g.drawString(geneName, (int) point.getX(), (int) point.getY() - 1 + repos * (iy + 10));

        }

        /**
         * * 描画領域の座標を設定する=リセット
         *
         * @param p Point2D オブジェクト
         */
        public void setCoords(Point2D p) {
            point = p;
            // Rebuilding the area here is also how a toggle resizes the chart, since isContains
            // calls this with the unchanged point.
            rect = new Rectangle2D.Double(point.getX(), point.getY(), w, iy + ((isExtend) ? ((nameList.size() - 1) * (iy + 10)) : 0));
            // With one experiment the arrows are not rebuilt, which is harmless because draw and
            // isContains only use them when there are two or more.
            if (nameList.size() > 1) {
                cntlRect = createArea(point.getX() - 9, point.getY() - 7, 0);//下向き矢印1個を作成
                if (isExtend) { // 広げているなら
                    cntlRect2 = createArea(point.getX() - 9, point.getY() + 6, -Math.PI / 2); // up
                } else { //閉じているなら
                    cntlRect2 = createArea(point.getX() - 3, point.getY(), Math.PI / 2); // down
                }
            }
        }

        public Point2D getCoords() { //現在貼り付けされている座標を返す
            return point;
        }

        public boolean isContains(Point2D p) { //座標pが描画の矩形領域内に入っているか 否か（切替も）
            if (nameList.size() > 1) {
                // The cycle button works only while collapsed and wraps around: with 3 experiments
                // and index 2 the next is 0.
                if ((!isExtend) && cntlRect.contains(p)) { //slide切り替えボタンが押されたら
                    crrIdx++; //次に切り替える
                    if (crrIdx >= nameList.size()) {
                        crrIdx = 0;
                    }
                    return true;
                } else if (cntlRect2.contains(p)) { //開閉ボタンが押されたら
                    isExtend = !isExtend; //状態反転
                    setCoords(point); //領域と矢印を作り直す
                    return true;
                }

            }
            // Otherwise a hit is any point inside the chart area, whose height depends on the
            // stacked state.
            return rect.contains(p);
        }

    }

    /*!
     *	@brief Flux情報描画用クラス
     */
    public class FluxDraw {
        
        /**
         * Draws nothing; clearFlux installs this plain form and setFlux replaces it with a label
         * that paints the value.
         */
        public void drawInfo(Graphics2D g){}
    }

}
