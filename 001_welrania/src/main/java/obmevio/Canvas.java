/*
 * Keeps a sorted list of map items, a view center and a zoom, and turns mouse events into panning,
 * zooming, moving items, rubber-band selection and adding items or edges, returning a frame image
 * for each repaint. Each event is forwarded to whatever Action object mouseAction holds; the click
 * handlers and the adding methods swap that object, and reflash puts the map action back. All
 * actions share the outer view state x, y, scale and activeItem. Frames are cut from a background
 * buffer twice the view size, which is redrawn only when the zoom changes, a pan leaves its
 * margin, or bufScale is set to 0. The current action then paints its highlighted items over that
 * background.
 */
package obmevio;

import obmevio.geom.Edge;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeSet;

public class Canvas {
    /**
     * Re-sorted after every add made in this class, so the draw order in drawBufImage and the
     * reverse search in getActionItem agree: the item painted last is the one found first.
     */
    ArrayList<DefaultItem> itemList = null;
    /**
     * Lower bound for scale; setCenter and setScale ignore any value not above it, so scale stays
     * positive and can never equal the stale marker bufScale = 0.
     */
    double minScale = 0.001;
    double cx;//画面中央のX座標
    double cy;//画面中央のY座標
    /**
     * x, y is the live center, moved during a pan drag; cx, cy hold the center committed on
     * release, which each drag offsets from.
     */
    double x;
    double y;
    /**
     * Zoom factor: a model length L covers L * scale pixels.
     */
    double scale;
    Action mouseAction;
    MapAction mapAction;
    DefaultItem activeItem;//アクティブなアイテムの保持
    /**
     * Size of bufImg; starting at Integer.MIN_VALUE makes the first drawBufImage allocate the
     * buffer.
     */
    int maxSizeX = Integer.MIN_VALUE;
    int maxSizeY = Integer.MIN_VALUE;
    BufferedImage bufImg = null;
    /**
     * View center and zoom that bufImg was last drawn for; setting bufScale to 0 marks the buffer
     * stale.
     */
    double bufX = 0;
    double bufY = 0;
    double bufScale = 0;
    /**
     * Starts as a handler that does nothing, so GroupAction can call it without a null check.
     */
    MultiSelectedHandler multiSelectedHandler = new DefaultMultiSelectedHandler();
    /**
     * Keyed by name, so setting a name again replaces the earlier view.
     */
    HashMap<String, ExtraView> extraViewMap = new HashMap<String, ExtraView>();

    public Canvas() {
        itemList = new ArrayList<DefaultItem>();
        x = 0;
        cx = 0;
        y = 0;
        cy = 0;
        scale = 1.0;
        mapAction = new MapAction();
        mouseAction = mapAction;
    }

    /**
     * Appends to the existing items rather than replacing them, then sorts by DefaultItem's
     * natural order.
     */
    public void setItems(ArrayList<DefaultItem> pItemList) {
        itemList.addAll(pItemList);
        Collections.sort(itemList);
    }

    public void setMultiSelectedHandler(MultiSelectedHandler pMultiSelectedHandler){
        multiSelectedHandler = pMultiSelectedHandler;
    }

    public void setExtraView(String name, ExtraView aView) {
        extraViewMap.put(name, aView);
    }

    /**
     * Iteration follows HashMap order, which is unspecified, so overlapping extra views have no
     * defined stacking.
     */
    public void drawExtraView(Graphics2D g){
        for (String n : extraViewMap.keySet()) {
            extraViewMap.get(n).drawView(g);
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it skip the sort and the buffer
     * reset.
     */
    public ArrayList<DefaultItem> getItems(){
        return itemList;
    }

    /**
     * Removes every element equal to one in the argument, then returns to map mode with a stale
     * buffer so the removed items are gone from the next frame.
     */
    public void removeItems(ArrayList<DefaultItem> pItemList) {
        itemList.removeAll(pItemList);
        reflash();
    }

    /**
     * Switches to placement mode: the previous active item is restored and any group highlighting
     * undone before AddItemAction captures the background, so neither is frozen into it.
     */
    public void addingItem(DefaultItem item, int w, int h) {
        bufScale = 0;
        //activeのものをリセット
        if (activeItem != null) {
            activeItem.setActive(true);
        }
        modeChanged();
        activeItem = null;
        AddItemAction addItemAction = new AddItemAction(w, h);
        addItemAction.item = item;
        // Screen center in pixels, used by AddItemAction.mouseMoved to map the pointer into model
        // space.
        addItemAction.center = new Point2D.Double(w / 2.0, h / 2.0);
        mouseAction = addItemAction;
    }

    /**
     * Like addingItem but starts two-click edge creation; the cross-hair Stage1adge follows the
     * pointer, item1 later becomes the edge's start, and pHandler is attached to the finished
     * Edge.
     */
    public void addingAdge(int type, Color c, int layer, int w, int h, DefaultItem.PopupMenuEvent pHandler) {
        bufScale = 0;
        //activeのものをリセット
        if (activeItem != null) {
            activeItem.setActive(true);
        }
        modeChanged();
        activeItem = null;
        AddAdgeAction addAdgeAction = new AddAdgeAction(w, h);
        addAdgeAction.center = new Point2D.Double(w / 2.0, h / 2.0);
        addAdgeAction.color = c;
        addAdgeAction.layer = layer;
        addAdgeAction.type = type;
        addAdgeAction.item = new Stage1adge(addAdgeAction.center);
        addAdgeAction.item1 = addAdgeAction.item;
        addAdgeAction.handler = pHandler;
        mouseAction = addAdgeAction;
    }

    /**
     * 指定した位置にあるアイテムを返す
     *
     * @param p モデル上の座標
     * @return
     */
    public DefaultItem getActionItem(Point2D p) {
        // Searches from the end of the sorted list, so on overlap the item drawn on top wins;
        // returns null when no item contains p.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            if (itemList.get(i).isContains(p))
                return itemList.get(i);
        }
        return null;
    }

    /**
     * Selects items by caption; items with a null caption are never selected. The selected items
     * are marked and the background is captured again, as after a rubber-band selection.
     */
    public void groupSelect(TreeSet<String> selectedSet, Point2D p, int w, int h) {
        // Constructing GroupAction captures the background before any item is flagged; once the
        // matching items are flagged, the buffer is marked stale and captured again. The centers
        // list stays empty until a left press on a selected item fills it.
        GroupAction groupAction = new GroupAction(p, w, h);
        mouseAction = groupAction;
        for (DefaultItem tmpItem : itemList) {
            String caption = tmpItem.getCaption();
            if (caption != null) {
                if (selectedSet.contains(caption)) {
                    groupAction.selectedItems.add(tmpItem);
                }
            }
        }
        groupAction.setItemDrawMode(false);
        bufScale = 0;
        groupAction.BGBufImg = getSubImage(w, h);
    }

    /**
     * アクションを実行する
     * @param p 相対座標
     * @param w 幅
     * @param h 高さ
     * @param component メニューの親
     */
    public void mouseRightPressEvent(Point2D p, int w, int h, Component component) {
        // Each event method only forwards to the current action, which may replace mouseAction
        // during the call.
        mouseAction.mouseRightPressed(p, w, h, component);
    }


    public void mouseLeftPressEvent(Point2D p, int w, int h) {
        mouseAction.mouseLeftPressed(p, w, h);
    }

    /**
     * 平行移動
     * @param p1 マウスを押した位置
     * @param p2 マウスを離した位置
     */
    public void mouseReleasedEvent(Point2D p1, Point2D p2) {
        mouseAction.mouseReleased(p1, p2);
    }

    public void mouseDragedEvent(Point2D p1, Point2D p2) {
        mouseAction.mouseDraged(p1, p2);
    }

    public void mouseMovedEvent(Point2D p) {
        mouseAction.mouseMoved(p);
    }

    /**
     * 描画を更新する
     */
    public void reflash() {
        // Undoes group highlighting, restores the active item, clears it and marks the buffer
        // stale, so the next frame is a fresh map-mode background.
        modeChanged();
        bufScale = 0;
        if (activeItem != null)
            activeItem.setActive(true);

        activeItem = null;
        mouseAction = mapAction;
    }

    public void modeChanged() {
        // Only group mode has highlighting to undo; other modes are left as they are.
        if ((mouseAction instanceof GroupAction)) {
            ((GroupAction) mouseAction).setItemDrawMode(true);
        }
    }

    //アイテムを指定して、その場所へ移動
    public void setCenterByItem(DefaultItem item) {
        modeChanged();
        // Assigning both cx and x makes later drags start from the new center.
        Point2D p = item.getCenterCoords();
        cx = x = p.getX();
        cy = y = p.getY();
        // The previous item is restored before the new one is flagged; map mode then draws the new
        // one in red over a rebuilt background.
        if (activeItem != null) {
            activeItem.setActive(true);
        }
        activeItem = item;
        activeItem.setActive(false);
        bufScale = 0;
        mouseAction = mapAction;
    }

    /**
     * 中心を設定し直す
     *
     * @param pX     移動する位置のX座標（モデル上の座標）
     * @param pY     移動する位置のY座標（モデル上の座標）
     * @param pScale 拡大率
     */
    public void setCenter(int pX, int pY, double pScale) {
        // The center is always taken; a scale at or below minScale is ignored and the old zoom
        // kept.
        cx = x = pX;
        cy = y = pY;
        if (pScale > minScale) {//0.001が最小
            scale = pScale;
        }
    }

    /**
     * 左クリック時にアクションモードを決定する
     *
     * @param p
     * @param w
     * @param h
     */
    public void setActionModeForLeftClick(Point2D p, int w, int h) {
        //前回のアクティブアイテムをリセット
        if (activeItem != null) {
            activeItem.setActive(true);
            activeItem = null;
            bufScale = 0;
        }

        //相対位置から座標を算出
        double rx = (p.getX() - w / 2) / scale + x;
        double ry = (p.getY() - h / 2) / scale + y;
        // rx, ry convert screen to model as (p - w / 2) / scale + center, with w / 2 in integer
        // division: for w = 800, p.x = 500, scale = 2, x = 100, rx is 150.
        activeItem = getActionItem(new Point2D.Double(rx, ry));
        if (activeItem != null) {
            Point2D center = activeItem.getCenterCoords();
            // ItemAction's constructor reads activeItem, so activeItem must be assigned before it
            // is built; an item without a center cannot be dragged and is only flagged, so map
            // mode draws it in red.
            if (center != null) {
                ItemAction itemAction = new ItemAction(w, h);
                itemAction.center = center;
                mouseAction = itemAction;
                return;
            } else {
                activeItem.setActive(false);
                bufScale = 0;
            }
        }
        // A left press that ends in map mode always clears popup mode, so panning works again.
        mapAction.isPopupMode = false;
        mouseAction = mapAction;
    }

    /**
     * 右クリック時にアクションを切り替える
     *
     * @param p
     * @param w
     * @param h
     * @param component
     */
    public void setActionModeForRightClick(Point2D p, int w, int h, Component component) {
        //前回のアクティブアイテムをリセット
        if (activeItem != null) {
            activeItem.setActive(true);
            // The previous item's synchronized items are restored as well.
            for (DefaultItem tmpItem : activeItem.getSynchronizeList()) {
                tmpItem.setActive(true);
            }
        }

        //相対位置から座標を算出
        double rx = (p.getX() - w / 2) / scale + x;
        double ry = (p.getY() - h / 2) / scale + y;
        activeItem = getActionItem(new Point2D.Double(rx, ry));
        if (activeItem != null) {
            mouseAction = mapAction;
            // While isPopupMode is set, map-mode drags and releases do not pan.
            mapAction.isPopupMode = true;
            activeItem.setActive(false);
            bufScale = 0;
            activeItem.showPopupMenu(component, (int) p.getX(), (int) p.getY(), this);
        } else {
            // A right press on empty space starts a rubber-band selection anchored at p.
            mouseAction = new GroupAction(p, w, h);
        }
    }

    /**
     * 拡大率を変更する
     *
     * @param p1 開始位置
     * @param p2 終了位置
     */
    public void setScale(Point2D p1, Point2D p2) {
        // Each pixel of drag, counted in x plus y, adds 0.01 to the zoom: from (0,0) to (30,20)
        // adds 0.5; dragging up and left lowers it, and results at or below minScale are dropped.
        double tmpScale = scale + (p2.getX() - p1.getX() + p2.getY() - p1.getY()) / 100;
        if (tmpScale > minScale) {
            this.scale = tmpScale;
        }
    }

    /**
     * アクションに依存した画像を返す
     *
     * @param w 描画するイメージの幅
     * @param h 描画するイメージの高さ
     * @return
     */
    public BufferedImage getImage(int w, int h) {
        // Odd sizes are rounded up, 801 becoming 802, and the action draws at the even size.
        if (w % 2 > 0)//2の倍数に
            w++;
        if (h % 2 > 0)
            h++;

        return mouseAction.getImage(w, h);
    }

    /**
     * 座標を平行移動・拡大するためのアフィン変換行列を生成する
     *
     * @param w 描画する画像の幅
     * @param h 描画する画像の高さ
     * @return
     */
    public AffineTransform getTransform(int w, int h) {
        AffineTransform transform = new AffineTransform();
        // Translation after scaling gives pixel = (model - x) * scale + w / 2; with x = 100, scale
        // = 2, w = 800, model 150 maps to 500, the inverse of the click conversion.
        transform.setToTranslation(w / 2.0 - x * scale, h / 2.0 - y * scale);
        AffineTransform scaleTransform = new AffineTransform();
        scaleTransform.setToScale(scale, scale);
        transform.concatenate(scaleTransform);
        return transform;
    }

    /**
     * 表示させる描画を返す
     *
     * @param w 描画する画像の幅
     * @param h 描画する画像の高さ
     * @return
     */
    public BufferedImage getSubImage(int w, int h) {
        // Redraws only when the zoom changed or the pan since the last draw, in pixels, exceeds
        // the margin (maxSizeX - w) / 2. With w = 800 the buffer is 1600 wide and the margin 400;
        // a pan of 150 model units at scale 2 is 300 pixels and reuses the buffer.
        if (bufScale != scale || ((maxSizeX - w) / 2.0 < Math.abs((bufX - x) * scale) || (maxSizeY - h) / 2.0 < Math.abs((bufY - y) * scale))) {
            bufScale = scale;
            bufX = x;
            bufY = y;
            drawBufImage(w, h);
        }
        // The window starts at the margin shifted by the pan since the draw: in the example, with
        // x grown by 150, it starts at 400 + 300 = 700.
        return bufImg.getSubimage((int) (-(bufX - x) * scale + (maxSizeX - w) / 2.0), (int) (-(bufY - y) * scale + (maxSizeY - h) / 2.0), w, h);
    }

    /**
     * 内部バッファに画像を描画する
     *
     * @param w 描画する画像の幅
     * @param h 描画する画像の高さ
     */
    public void drawBufImage(int w, int h) {
        // The buffer only grows, to twice the largest view requested so far; smaller views reuse
        // it.
        if (2 * w > maxSizeX || 2 * h > maxSizeY) {//動的にバッファサイズを調整
            maxSizeX = 2 * w;
            maxSizeY = 2 * h;
            bufImg = new BufferedImage(maxSizeX, maxSizeY, BufferedImage.TYPE_INT_RGB);
        }
        AffineTransform transform = new AffineTransform();
        // Same mapping as getTransform but centered in the buffer, so the view window sits in the
        // middle with equal margins.
        transform.setToTranslation(maxSizeX / 2.0 - x * scale, maxSizeY / 2.0 - y * scale);
        AffineTransform scaleTransform = new AffineTransform();
        scaleTransform.setToScale(scale, scale);
        transform.concatenate(scaleTransform);

        Graphics2D g = (Graphics2D) bufImg.getGraphics();//背景のバッファに描画
        g.setBackground(Color.WHITE);
        // The buffer is reused between draws, so old pixels must be cleared first.
        g.clearRect(0, 0, maxSizeX, maxSizeY);//背景リセット
        g.setTransform(transform);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Sorted order means later items paint over earlier ones.
        for (DefaultItem item : itemList) {
            item.draw(g);
        }
        g.dispose();
    }

    public ArrayList<DefaultItem> getSelectedItem() {//選択したアイテムを返す
        // Group mode returns the action's own list, not a copy; item mode returns a new list
        // holding the active item; any other mode returns an empty list.
        if (mouseAction instanceof GroupAction) {
            return ((GroupAction) mouseAction).selectedItems;
        } else {
            ArrayList<DefaultItem> selItem = new ArrayList<DefaultItem>();
            if (mouseAction instanceof ItemAction) {
                selItem.add(activeItem);
            }
            return selItem;
        }
    }

    /**
     * マウスのアクションを記述するためのインタフェース
     */
    public interface Action {
        public void mouseLeftPressed(Point2D p, int w, int h);

        public void mouseRightPressed(Point2D p, int w, int h, Component component);

        public void mouseReleased(Point2D p1, Point2D p2);

        public void mouseDraged(Point2D p1, Point2D p2);

        public void mouseMoved(Point2D p);

        /**
         * Returns the frame for a view of w by h pixels; each mode draws its overlay on a
         * background captured from the shared buffer.
         */
        public BufferedImage getImage(int w, int h);
    }

    /**
     * 複数のアイテムを選択したときに作成するポップアップメニューを作成するためのインタフェース
     */
    public interface MultiSelectedHandler{
        /**
         * Called from group mode when a right press lands on a selected item; activeItem is the
         * item hit and x, y the press position in view pixels.
         */
        public void showPopupMenu(DefaultItem activeItem, ArrayList<DefaultItem> selectedItems, int x, int y, Component component, Canvas canvas);
    }

    /**
     * キャンバスと同時に重ねてはしい情報を指定するためのインタフェース
     */
    public interface  ExtraView{
        public void drawView(Graphics2D g);
    }

    /**
     * 地図全体のアクションを定義するクラス
     */
    public class MapAction implements Action {
        /**
         * Set by a right press on an item and cleared by the next left press that returns to map
         * mode.
         */
        public boolean isPopupMode = false;

        public void mouseLeftPressed(Point2D p, int w, int h) {
            // Map mode does nothing on a press itself; it picks the next mode from what lies under
            // the pointer.
            setActionModeForLeftClick(p, w, h);
        }

        public void mouseRightPressed(Point2D p, int w, int h, Component component) {
            setActionModeForRightClick(p, w, h, component);
        }

        public void mouseReleased(Point2D p1, Point2D p2) {
            if (!isPopupMode) {
                // Commits the drag offset into cx, cy; p1 must be the press point the drags used,
                // so the final center matches the last drag frame. With cx = 100, press at 200,
                // release at 260 and scale 2, the center becomes 100 + (200 - 260) / 2 = 70.
                cx = x = cx + (p1.getX() - p2.getX()) / scale;
                cy = y = cy + (p1.getY() - p2.getY()) / scale;
            }
        }

        public void mouseDraged(Point2D p1, Point2D p2) {//平行移動
            if (!isPopupMode) {
                // Each drag frame is computed from the committed cx, cy and the press point, so
                // offsets never accumulate.
                x = cx + (p1.getX() - p2.getX()) / scale;
                y = cy + (p1.getY() - p2.getY()) / scale;
            }
        }

        /**
         * Pointer movement without a button does nothing in this mode.
         */
        public void mouseMoved(Point2D p) {
        }

        public BufferedImage getImage(int w, int h) {
            // Reuses the cached background and paints only the active item in red on top.
            BufferedImage tmpBufImg = getSubImage(w, h);
            //ActiveのアイテムのみDrawEx
            if (activeItem != null) {
                Graphics2D g = (Graphics2D) tmpBufImg.getGraphics();
                g.setTransform(getTransform(w, h));
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                activeItem.drawActive(g, Color.RED);
                g.dispose();
            }
            return tmpBufImg;
        }
    }

    /**
     * 複数のアイテムを選択して動かすことができるようにするクラス
     */
    public class GroupAction implements Action {
        /**
         * Press position that anchors the rubber band, in view pixels.
         */
        Point2D point;
        /**
         * Current rubber band in view pixels; null when none is being drawn.
         */
        Rectangle2D rectangle;
        BufferedImage BGBufImg;//選択開始時の背景画像
        BufferedImage bufferedImg;//表示させるための画像
        ArrayList<DefaultItem> selectedItems;
        /**
         * Centers of selectedItems, kept index-aligned with them and taken when a move starts;
         * drags offset from these.
         */
        ArrayList<Point2D> selectedItemCenter;
        public boolean isPopupMode;

        /**
         * コンストラクタ
         * @param p 選択の基準となる相対座標
         * @param w 画像の幅
         * @param h 画像の高さ
         */
        public GroupAction(Point2D p, int w, int h) {
            bufScale = 0;//描画時に使うBufferを無効化して、
            BGBufImg = getSubImage(w, h);//処理の速いメソッドを使って画像を保存
            bufferedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);//描画処理用のバッファ
            point = p;
            selectedItems = new ArrayList<DefaultItem>();
            selectedItemCenter = new ArrayList<Point2D>();
            isPopupMode = false;
        }

        /**
         * 選択したアイテムの表示を元に戻し、選択処理を終了する
         * @param p
         * @param w
         * @param h
         */
        public void mouseLeftPressed(Point2D p, int w, int h) {
            //Model座標に変換
            double rx = (p.getX() - w / 2) / scale + x;
            double ry = (p.getY() - h / 2) / scale + y;
            Point2D relP = new Point2D.Double(rx, ry);

            // A press on any selected item starts a group move by snapshotting every center; a
            // press elsewhere restores the items, marks the buffer stale and hands over to normal
            // left-click handling.
            for (DefaultItem tmpItem : selectedItems) {
                if (tmpItem.isContains(relP)) {
                    isPopupMode = false;
                    selectedItemCenter.clear();
                    for (DefaultItem tmpSelectedItem : selectedItems) {
                        selectedItemCenter.add(tmpSelectedItem.getCenterCoords());
                    }
                    return;
                }
            }
            setItemDrawMode(true);//元の表示に戻す
            bufScale = 0;
            setActionModeForLeftClick(p, w, h);
        }

        /**
         * 選択したアイテム上ならメニューを表示し、そうでなければActionModeを戻す
         * @param p
         * @param w
         * @param h
         * @param component
         */
        public void mouseRightPressed(Point2D p, int w, int h, Component component) {
            //Model座標に変換
            double rx = (p.getX() - w / 2) / scale + x;
            double ry = (p.getY() - h / 2) / scale + y;
            Point2D relP = new Point2D.Double(rx, ry);

            // A right press on a selected item opens the multi-selection menu and sets popup mode,
            // which blocks moves until a left press on a selected item clears it.
            for (DefaultItem tmpItem : selectedItems) {
                if (tmpItem.isContains(relP)) {
                    isPopupMode = true;
                    multiSelectedHandler.showPopupMenu(tmpItem, selectedItems, (int) p.getX(), (int) p.getY(), component, Canvas.this);
                    return;
                }
            }
            setItemDrawMode(true);//元の表示に戻す
            bufScale = 0;
            setActionModeForRightClick(p, w, h, component);
        }

        /**
         * 選択範囲をDrawExする
         *
         * @param p1
         * @param p2
         */
        public void mouseReleased(Point2D p1, Point2D p2) {
            // A release with no rubber band, such as after a group move, changes nothing.
            if (rectangle == null) return;
            //選択範囲を実座標に変換して計算
            Rectangle2D selectedArea = new Rectangle2D.Double((rectangle.getX() - BGBufImg.getWidth() / 2) / scale + x,
                    (rectangle.getY() - BGBufImg.getHeight() / 2) / scale + y,
                    rectangle.getWidth() / scale,
                    rectangle.getHeight() / scale);
            // The rectangle is mapped to model space with the same formula as clicks, using the
            // background's size; an item is picked only when its center lies inside, items with no
            // center never are, and picks are appended to any earlier ones.
            for (DefaultItem tmpItem : itemList) {
                Point2D coords = tmpItem.getCenterCoords();
                if (coords != null && selectedArea.contains(coords)) {
                    selectedItems.add(tmpItem);
                    selectedItemCenter.add(coords);
                }
            }
            // The flags just changed, so the background is invalidated and captured again at the
            // same size.
            setItemDrawMode(false);//選択したアイテムを強調
            bufScale = 0;
            BGBufImg = getSubImage(BGBufImg.getWidth(), BGBufImg.getHeight());
            rectangle = null;
        }

        /**
         * 複数選択した範囲を生成もしくは、移動させる
         *
         * @param p1
         * @param p2
         */
        public void mouseDraged(Point2D p1, Point2D p2) {
            if (isPopupMode) return;
            if (selectedItems.size() > 0) {//アイテムを選択していたら
                // Each item goes to its snapshot center minus the drag in model units, so this
                // needs one snapshot per selected item, filled by mouseReleased or
                // mouseLeftPressed.
                for (int i = 0; i < selectedItems.size(); i++) {
                    Point2D tmpCenter = selectedItemCenter.get(i);
                    selectedItems.get(i).setCenterCoords(new Point2D.Double(tmpCenter.getX() - (p1.getX() - p2.getX()) / scale,
                            tmpCenter.getY() - (p1.getY() - p2.getY()) / scale));
                }
            } else {//四角形を表現
                // The band runs from point to point plus the drag offset, normalised to a positive
                // size: with point (100,100) and a drag from (100,100) to (60,130) it sits at
                // (60,100), 40 by 30.
                double lenX = p2.getX() - p1.getX();
                double lenY = p2.getY() - p1.getY();
                Point2D tmpPoint = new Point2D.Double(point.getX() + Math.min(lenX, 0), point.getY() + Math.min(lenY, 0));
                rectangle = new Rectangle2D.Double(tmpPoint.getX(), tmpPoint.getY(), Math.abs(lenX), Math.abs(lenY));
            }
        }

        public void mouseMoved(Point2D p) {
        }

        public BufferedImage getImage(int w, int h) {
            Graphics2D g = (Graphics2D) bufferedImg.getGraphics();
            // The background is copied and the rectangle drawn before the transform is set, so the
            // band stays in view pixels while items below are drawn in model coordinates.
            g.drawImage(BGBufImg, null, 0, 0);
            if (rectangle != null) {//選択範囲を生成
                g.setColor(Color.RED);
                g.draw(rectangle);
            }
            //ActiveのアイテムのみDrawEx
            if (selectedItems.size() > 0) {
                g.setTransform(getTransform(w, h));
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Synchronized items of all selected items are drawn first, then the selected
                // items in red on top; an item listed by several selected items is drawn once per
                // listing.
                ArrayList<DefaultItem> itemSet = new ArrayList<DefaultItem>();
                for (DefaultItem tmpItem : selectedItems) {
                    ArrayList<DefaultItem> tmpItemList = tmpItem.getSynchronizeList();
                    if (tmpItemList != null) {
                        itemSet.addAll(tmpItemList);
                    }
                }

                for (DefaultItem tmpItem : itemSet) {
                    tmpItem.drawSynchronized(g);
                }
                for (DefaultItem tmpItem : selectedItems) {
                    tmpItem.drawActive(g, Color.RED);
                }
            }
            g.dispose();
            return bufferedImg;
        }

        /**
         * 選択アイテムのActiveをVisibleする
         *
         * @param isActiveMode
         */
        public void setItemDrawMode(boolean isActiveMode) {
            // Applies the flag to each selected item and, when present, to its synchronized items.
            for (DefaultItem tmpActItem : selectedItems) {
                tmpActItem.setActive(isActiveMode);
                ArrayList<DefaultItem> itemList = tmpActItem.getSynchronizeList();
                if (itemList != null) {
                    for (DefaultItem tmpItem : itemList) {
                        tmpItem.setActive(isActiveMode);
                    }
                }
            }
        }
    }

    /**
     * アイテムを移動させる為のアクション
     */
    public class ItemAction implements Action {
        /**
         * The active item's center at the press; drag offsets are applied to it.
         */
        Point2D center;
        BufferedImage BGBufImg;
        BufferedImage bufferedImg;

        public ItemAction(int w, int h) {
            // Requires activeItem already set; the item and its dependents are flagged before the
            // forced redraw so the captured background reflects the flag.
            setItemDrawMode(false);
            bufScale = 0;
            bufferedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            BGBufImg = getSubImage(w, h);
        }

        public void mouseLeftPressed(Point2D p, int w, int h) {
            setActionModeForLeftClick(p, w, h);
        }

        public void mouseRightPressed(Point2D p, int w, int h, Component component) {
            setActionModeForRightClick(p, w, h, component);
        }

        public void mouseReleased(Point2D p1, Point2D p2) {
            // Commits the final position, restores the flags and marks the buffer stale;
            // mouseAction stays this action, and the next press goes through the normal click
            // handling.
            activeItem.setCenterCoords(new Point2D.Double(center.getX() - (p1.getX() - p2.getX()) / scale,
                    center.getY() - (p1.getY() - p2.getY()) / scale));
            setItemDrawMode(true);
            bufScale = 0;
        }

        public void mouseDraged(Point2D p1, Point2D p2) {
            // Drags move the item live; only the overlay is redrawn, the background stays as
            // captured.
            activeItem.setCenterCoords(new Point2D.Double(center.getX() - (p1.getX() - p2.getX()) / scale,
                    center.getY() - (p1.getY() - p2.getY()) / scale));
        }

        public void mouseMoved(Point2D p) {
        }

        public BufferedImage getImage(int w, int h) {
            Graphics2D g = (Graphics2D) bufferedImg.getGraphics();
            g.drawImage(BGBufImg, null, 0, 0);
            g.setTransform(getTransform(w, h));
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            //Activeのアイテムのあればそれに依存するアイテムをDrawEx
            ArrayList<DefaultItem> itemList = activeItem.getSynchronizeList();
            if (itemList != null) {
                for (DefaultItem tmpItem : itemList) {
                    tmpItem.drawSynchronized(g);
                }
            }
            //ActiveのアイテムのみDrawEx
            activeItem.drawActive(g, Color.RED);
            g.dispose();
            return bufferedImg;
        }

        //activeItemのActiveをVisibleする
        private void setItemDrawMode(boolean isActiveMode) {
            // Same flagging as GroupAction.setItemDrawMode, but for the single active item.
            activeItem.setActive(isActiveMode);
            ArrayList<DefaultItem> itemList = activeItem.getSynchronizeList();
            if (itemList != null) {
                for (DefaultItem tmpItem : itemList) {
                    tmpItem.setActive(isActiveMode);
                }
            }
        }
    }

    /**
     * アイテムを作成して追加するためのクラス
     */
    public class AddItemAction implements Action {
        /**
         * Item being placed; its center follows the pointer until a left press adds it.
         */
        DefaultItem item;
        Point2D center;
        BufferedImage BGBufImg;
        BufferedImage bufferedImg;

        public AddItemAction(int w, int h) {
            bufScale = 0;
            BGBufImg = getSubImage(w, h);
            bufferedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        }

        public void mouseLeftPressed(Point2D p, int w, int h) {
            // mouseAction is this action here, so the item itself is added; sorting puts it in
            // draw order and reflash returns to map mode with a fresh background.
            itemList.add(((AddItemAction) mouseAction).item);
            Collections.sort(itemList);
            reflash();
        }

        /**
         * A right press leaves placement without adding the item.
         */
        public void mouseRightPressed(Point2D p, int w, int h, Component component) {
            setActionModeForRightClick(p, w, h, component);
        }

        /**
         * Placement ignores releases and drags; only pointer movement positions the item.
         */
        public void mouseReleased(Point2D p1, Point2D p2) {
        }

        public void mouseDraged(Point2D p1, Point2D p2) {
        }

        public void mouseMoved(Point2D p) {
            // The pointer's offset from the screen center is scaled into model units and added to
            // the view center: with center (400,300), pointer (500,300), scale 2 and x = 100, the
            // item's x becomes 150.
            item.setCenterCoords(new Point2D.Double((p.getX() - center.getX()) / scale + x,
                    (p.getY() - center.getY()) / scale + y));//画面中心から移動した実座標を算出
        }

        public BufferedImage getImage(int w, int h) {
            Graphics2D g = (Graphics2D) bufferedImg.getGraphics();
            g.drawImage(BGBufImg, null, 0, 0);
            g.setTransform(getTransform(w, h));
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            item.drawActive(g, Color.RED);
            g.dispose();
            return bufferedImg;
        }
    }

    /**
     * 辺を作成して追加するためのクラス
     */
    public class AddAdgeAction implements Action {
        /**
         * Start item once chosen; until then it is the same object as the cross-hair item.
         */
        DefaultItem item1;
        DefaultItem item;
        Point2D center;
        int type;
        Color color;
        int layer;
        BufferedImage BGBufImg;
        BufferedImage bufferedImg;
        DefaultItem.PopupMenuEvent handler;

        public AddAdgeAction(int w, int h) {
            bufScale = 0;
            BGBufImg = getSubImage(w, h);
            bufferedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        }

        public void mouseLeftPressed(Point2D p, int w, int h) {
            // First click: if the cross-hair lies on an item, that item becomes the start and a
            // Stage2adge anchored at its center replaces the cross-hair while the mode stays; on
            // empty space the call falls through to reflash and cancels.
            if (item instanceof Stage1adge) {//まだルートだけのとき
                //クリックしたところにアイテムがあれば移行
                item1 = getActionItem(item.getCenterCoords());
                if (item1 != null) {
                    item = new Stage2adge(item1.getCenterCoords());
                    return;
                }
            } else if (item instanceof Stage2adge) {//着点を設定したとき
                DefaultItem tmpItem = getActionItem(item.getCenterCoords());
                if (tmpItem != null) {//アイテムをクリックすれば、終了
                    // Second click: on an item, an Edge is built with that item first and the
                    // start item second; on empty space no edge is made. In both cases reflash
                    // ends the mode.
                    Edge tmpEdge = new Edge(tmpItem, item1, color, type, layer);
                    // The handler is given the edge before being set as the edge's popup handler.
                    handler.setHandller(tmpEdge);
                    tmpEdge.setPopupMenu(handler);
                    itemList.add(tmpEdge);
                    Collections.sort(itemList);
                }
            }
            reflash();
        }

        public void mouseRightPressed(Point2D p, int w, int h, Component component) {
            setActionModeForRightClick(p, w, h, component);
        }

        public void mouseReleased(Point2D p1, Point2D p2) {
        }

        public void mouseDraged(Point2D p1, Point2D p2) {
        }

        public void mouseMoved(Point2D p) {
            // Same pointer-to-model mapping as AddItemAction, moving whichever pointer stage is
            // current.
            item.setCenterCoords(new Point2D.Double((p.getX() - center.getX()) / scale + x,
                    (p.getY() - center.getY()) / scale + y));//画面中心から移動した実座標を算出
        }

        public BufferedImage getImage(int w, int h) {
            Graphics2D g = (Graphics2D) bufferedImg.getGraphics();
            g.drawImage(BGBufImg, null, 0, 0);
            g.setTransform(getTransform(w, h));
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // What gets drawn depends on the stage: a cross-hair, or a cross-hair plus a line back
            // to the start.
            item.drawActive(g, Color.RED);
            g.dispose();
            return bufferedImg;
        }
    }

    /**
     * 辺を生成開始するときのポインタ
     */
    final class Stage1adge extends DefaultItem {
        Line2D line1;
        Line2D line2;
        Point2D center;

        public Stage1adge(Point2D p) {
            super(null, null);
            // The overridden setCenterCoords builds the lines, so they exist from construction
            // onward.
            setCenterCoords(p);
        }

        public void setCenterCoords(Point2D p) {//十字のポインタを生成
            center = p;
            line1 = new Line2D.Double(new Point2D.Double(center.getX(), center.getY() + 10), new Point2D.Double(center.getX(), center.getY() - 10));
            line2 = new Line2D.Double(new Point2D.Double(center.getX() + 10, center.getY()), new Point2D.Double(center.getX() - 10, center.getY()));
        }

        public Point2D getCenterCoords() {
            return center;
        }

        public void drawActive(Graphics2D g, Color pColor) {
            g.setColor(pColor);
            g.draw(line1);
            g.draw(line2);
        }
    }

    /**
     * 辺を生成するとき作成するポインタ
     */
    final class Stage2adge extends DefaultItem {
        /**
         * Cross-hair like Stage1adge plus line3, which joins the pointer to the fixed start point
         * center2.
         */
        Line2D line1;
        Line2D line2;
        Line2D line3;
        Point2D center;
        Point2D center2;

        public Stage2adge(Point2D p) {
            super(null, null);
            // center2 must be assigned before setCenterCoords, which builds line3 from it.
            this.center2 = p;
            setCenterCoords(p);
        }

        public void setCenterCoords(Point2D p) {//十字のポインタと始点からの線を生成
            center = p;
            line1 = new Line2D.Double(new Point2D.Double(center.getX(), center.getY() + 10), new Point2D.Double(center.getX(), center.getY() - 10));
            line2 = new Line2D.Double(new Point2D.Double(center.getX() + 10, center.getY()), new Point2D.Double(center.getX() - 10, center.getY()));
            line3 = new Line2D.Double(center, center2);
        }

        public Point2D getCenterCoords() {
            return center;
        }

        public void drawActive(Graphics2D g, Color pColor) {
            g.setColor(pColor);
            g.draw(line1);
            g.draw(line2);
            g.draw(line3);
        }
    }
    //NullObject
    public class DefaultMultiSelectedHandler implements MultiSelectedHandler{
        /**
         * Does nothing, so a right press on a selection shows no menu until
         * setMultiSelectedHandler installs a real handler; popup mode is still set.
         */
        public void showPopupMenu(DefaultItem activeItem, ArrayList<DefaultItem> selectedItems, int x, int y, Component component, Canvas canvas) {
        }
    }

    //NullObject
    public class DefaultViewer implements ExtraView{
        /**
         * Draws nothing; an ExtraView that can be registered without adding anything to the
         * canvas.
         */
        public void drawView(Graphics2D g) {
        }
    }


}
