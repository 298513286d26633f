/*
 * Keeps process-wide caches of shape objects, one list per kind, so that identical decorations
 * share one instance. Each getter scans its list for an entry with matching parameters and returns
 * it; otherwise it builds a new shape, appends it and returns it. The lists grow until
 * clearUnitShapes empties them and releases each shape. The getters are static synchronized and
 * also lock their own list, and clearing locks each list as it empties it. A cached shape keeps
 * the Context and AutoShapeHelper it was built with, and those passed to later calls are used only
 * when a new shape is created.
 */
package me.evtatia.app.player.decorate;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.player.parse.covert.ChordInfor;
import me.evtatia.app.utils.StringUtil;

/**
 * 创建图标管理类
 */
public class UnitShapeMananger {

	private static final List<UnitShapeSPH> shtShapes = new ArrayList<UnitShapeSPH>();
	private static final List<UnitShapBend> bendShapes = new ArrayList<UnitShapBend>();
	private static final List<UnitShapeChord> chordShapes = new ArrayList<UnitShapeChord>();
	private static final List<UnitShapeStroke> strokeShapes = new ArrayList<UnitShapeStroke>();
	private static final List<UnitShapeTied> tiedShapes = new ArrayList<UnitShapeTied>();
	private static final List<UnitShapeNumberedTied> underSixlineTiedShapes = new ArrayList<UnitShapeNumberedTied>();
	
	/**
	 * 清空图形
	 */
	public synchronized static void clearUnitShapes(){
		// Clears every cache in turn; any shape still held by a caller has already been released.
		clearUnitShapes(shtShapes);
		clearUnitShapes(bendShapes);
		clearUnitShapes(chordShapes);
		clearUnitShapes(strokeShapes);
		clearUnitShapes(tiedShapes);
		clearUnitShapes(underSixlineTiedShapes);
	}

	/**
	 * shtShapes.get(i).getName() == name
	 * Get the character shaped d name.
	 */
	public synchronized static UnitShapeSPH getShtShape(Context ctx, String name, AutoShapeHelper shapeHelper){
		synchronized (shtShapes) {
			for (int i = 0; i < shtShapes.size(); i++) {
				// Names are compared by value, so equal strings from different sources share an entry.
				if (TextUtils.equals(name, shtShapes.get(i).getName())) {
					return shtShapes.get(i);
				}
			}
				
			UnitShapeSPH shape = new UnitShapeSPH(ctx, name, shapeHelper);
			shtShapes.add(shape);
			return shape;
		}
	}
	
	/**
	 * 绘制bend音效果
	 * Draw the sound effect of bend.
	 */
	public synchronized static UnitShapBend getBendShape(Context ctx, int num, AutoShapeHelper shapeHelper){
		synchronized (bendShapes) {
			for (int i = 0; i < bendShapes.size(); i++) {
				// Bend shapes are keyed only by num.
				if (num == bendShapes.get(i).getNum()) {
					return bendShapes.get(i);
				}
			}
			// 添加
			UnitShapBend bend = new UnitShapBend(ctx, num, shapeHelper);
			bendShapes.add(bend);
			return bend;
		}
	}
	
	/**
	 * 返回拿到的值
	 */
	public synchronized static UnitShapeChord getChordShape(Context ctx, ChordInfor info, AutoShapeHelper shapeHelper){
		synchronized (chordShapes) {
			// A null chord is never cached and simply yields null.
			if(info == null){
				return null;
			} else {
				for(int i=0; i< chordShapes.size(); i++){
					ChordInfor chordInfor = chordShapes.get(i).getmChordInfor();
					// A cached chord is reused only when baseFret, the name comparison and all
					// five arrays agree.
					if(info.baseFret == chordInfor.baseFret
							&& StringUtil.compareString(info.name, chordInfor.name)
							&& compareArr(info.barreFretArr, chordInfor.barreFretArr)
							&& compareArr(info.barreStartArr, chordInfor.barreStartArr)
							&& compareArr(info.barreEndArr, chordInfor.barreEndArr)
							&& compareArr(info.fingerArr, chordInfor.fingerArr)
							&& compareArr(info.fretArr, chordInfor.fretArr)) {
						for(int n=0; info.fretArr != null && n<info.fretArr.length; n++){
							if(info.fretArr[n] != chordInfor.fretArr[n]) {
                                break;
                            }
						}
						
						for(int n=0; info.fingerArr != null && n<info.fingerArr.length; n++){
							if(info.fingerArr[n] != chordInfor.fingerArr[n]) {
                                break;
                            }
						}
						
						for(int n=0; info.barreFretArr != null && n<info.barreFretArr.length; n++){
							if(info.barreFretArr[n] != chordInfor.barreFretArr[n]) {
                                break;
                            }
						}
						
						for(int n=0; info.barreStartArr != null && n<info.barreStartArr.length; n++){
							if(info.barreStartArr[n] != chordInfor.barreStartArr[n]) {
                                break;
                            }
						}
						
						for(int n=0; info.barreEndArr != null && n<info.barreEndArr.length; n++){
							if(info.barreEndArr[n] != chordInfor.barreEndArr[n]) {
                                break;
                            }
						}

						return chordShapes.get(i);
					}
				}
			}
	    
			// Reached only when no cached chord matched; the constructor needs a non-empty
			// fretArr.
			UnitShapeChord chordShape = new UnitShapeChord(ctx, info, shapeHelper);
			chordShapes.add(chordShape);
			return chordShape;
		}
	}
	
	/**
	 * 箭头 （节奏的上下箭头）
	 */
	public synchronized static UnitShapeStroke getStrokeShape(Context ctx, boolean upOrDown, boolean feedback, boolean left, AutoShapeHelper shapeHelper){
		synchronized (strokeShapes) {
			for (int i = 0; i < strokeShapes.size(); i++) {
				// The flags are compared crosswise by name: left against isAllDead() and feedback
				// against isAllChord(). The constructor receives them in the order upOrDown,
				// feedback, left.
				if (upOrDown == strokeShapes.get(i).isUpOrDown()
						&& left == strokeShapes.get(i).isAllDead()
						&& feedback == strokeShapes.get(i).isAllChord()) {
					return strokeShapes.get(i);
				}
			}
			//添加
			UnitShapeStroke unitShapeStroke = new UnitShapeStroke(ctx, upOrDown, feedback, left, shapeHelper);
			strokeShapes.add(unitShapeStroke);
			return unitShapeStroke;
		}
	}
	
	/**
	 * 连线
	 */
	public synchronized static UnitShapeTied getTiedShape(Context ctx, AutoShapeHelper shapeHelper, boolean upOrDown){
		synchronized (tiedShapes) {
			for (int i = 0; i < tiedShapes.size(); i++) {
				// Only two tied shapes can exist, one for each direction.
				if (tiedShapes.get(i).isUpOrDown() == upOrDown) {
					return tiedShapes.get(i);
				}
			}
			//添加
			UnitShapeTied shape = new UnitShapeTied(ctx, shapeHelper, upOrDown);
			tiedShapes.add(shape);
			return shape;
		}
	}
	
	public synchronized static UnitShapeNumberedTied getUnderSixlineTiedShape(Context ctx, AutoShapeHelper shapeHelper, boolean upOrDown){
		synchronized (underSixlineTiedShapes) {
			for (int i = 0; i < underSixlineTiedShapes.size(); i++) {
				// This list is kept apart from tiedShapes, so each class has its own pair of
				// directions.
				if (underSixlineTiedShapes.get(i).isUpOrDown() == upOrDown) {
					return underSixlineTiedShapes.get(i);
				}
			}
			//添加
			UnitShapeNumberedTied shape = new UnitShapeNumberedTied(ctx, shapeHelper, upOrDown);
			underSixlineTiedShapes.add(shape);
			return shape;
		}
	}
	
	private static void clearUnitShapes(List<? extends UnitShape> shapes){
		if (shapes == null) {
            return;
        }
		
		synchronized (shapes) {
			// Removes entries from the front one by one and releases each non-null shape as it
			// goes.
			while (!shapes.isEmpty()) {
				UnitShape shape = shapes.remove(0);
				if(shape != null) {
                    shape.release();
                }
			}
		}
	}
	
	private static boolean compareArr(byte[] arr1, byte[] arr2){
		// Both arrays null gives true, and exactly one null gives false. Different lengths leave
		// ret false; equal lengths compare element by element. For example, [1,2] against [1,3]
		// returns false at index 1, and two empty arrays give true.
		boolean ret = false;
		
		if(arr1 == null && arr2 == null) {
            ret = true;
        } else if(arr1 != null && arr2 == null || arr1 == null && arr2 != null) {
            ret = false;
        } else if(arr1.length == arr2.length){
			for(int i=0; i<arr1.length; i++){
				if(arr1[i] == arr2[i]) {
                    ret = true;
                } else {
                    return false;
                }
			}
			ret = true;
		}
		return ret;
	}
}
