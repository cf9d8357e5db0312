/*
 * Container that builds its children only when first selected. In weak or soft reference modes it
 * drops them from the real container on deselect and keeps only references to them. select re-adds
 * the referenced children or, if any was collected, clears everything and calls initComponents
 * again. add and remove keep the reference list and the container in step, and subclasses supply
 * initComponents, which populates the container through add. All state-changing methods except the
 * no-argument add synchronize on the instance.
 */
package dranovel.wgf.base;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import nextapp.echo.Component;
import nextapp.echo.Container;

public abstract class LazyContainer
    extends Container
    implements SelectableViewListener {
  // -------------------------------------------------------------------------
  public static int STRONG_REF = 1;

  public static int WEAK_REF = 2;

  public static int SOFT_REF = 3;

  private int _iRefType = STRONG_REF;

  private boolean _bIsLazyLoad = true;

  private boolean _bIsSelected = false;

  private boolean _bIsInitialized = false;

  /**
   * Created only by the int constructor for non-strong modes and null otherwise, which is why each
   * use checks the reference type first.
   */
  private List _oRefList = null;

  // -------------------------------------------------------------------------
  public LazyContainer() {
      super();
  }

  /**
   * Passing false builds the children immediately, with strong references.
   */
  public LazyContainer(boolean bLazyLoad) {
      super();
      this._bIsLazyLoad = bLazyLoad;
      if (!bLazyLoad) {
          this.initComponents();
          this._bIsInitialized = true;
      }
  }

  public LazyContainer(int iRefType) {
      super();
      this._bIsLazyLoad = true;
      this._iRefType = iRefType;
      if (this._iRefType != STRONG_REF) {
          this._oRefList = new LinkedList();
      }
      if (!this._bIsLazyLoad) {
          this.initComponents();
      }
  }

  // -------------------------------------------------------------------------
  public void add(Component comp) {
      this.add(comp, -1);
  }

  /**
   * In reference modes the reference is always recorded, but the component enters the real
   * container only while selected; index -1 appends.
   */
  public synchronized void add(Component comp, int index) {
      if (this._iRefType == STRONG_REF) {
          super.add(comp, index);
      }
      else {
          if (index == -1) {
              this._oRefList.add(this.createRef(comp));
          }
          else {
              this._oRefList.add(index, this.createRef(comp));
          }
          if (this._bIsSelected) {
              super.add(comp, index);
          }
      }
  }

  /**
   * Removes through super.remove so the reference list is left intact for the next select.
   */
  private void removeAllComponents() {
      Component[] aComps = this.getComponents();
      int i = 0;
      for (i = 0; i < aComps.length; i++) {
          super.remove(aComps[i]);
      }
  }

  public synchronized void remove(Component comp) {
      super.remove(comp);
      if (this._iRefType != STRONG_REF) {
          Reference oRef = null;
          for (Iterator oIter = this._oRefList.iterator(); oIter.hasNext();) {
              oRef = (Reference) oIter.next();
              // Matches by identity and skips references already cleared; only the first match is
              // dropped.
              if (oRef.get() != null && oRef.get() == comp) {
                  oIter.remove();
                  break;
              }
          }
      }
  }

  // -------------------------------------------------------------------------
  public abstract void initComponents();

  public void selectionChange(boolean bSelected) {
      if (bSelected) {
          this.select();
      }
      else {
          this.deselect();
      }
  }

  public synchronized void select() {
      if (this._bIsSelected) {
          return;
      }
      // Set before initComponents so that add, called from it, places the children in the
      // container at once.
      this._bIsSelected = true;
      if (!this._bIsInitialized) {
          this.initComponents();
          this._bIsInitialized = true;
      }
      else {
          if (this._iRefType != STRONG_REF) {
              Component oComp = null;
              Reference oRef = null;
              boolean bNeedReInit = false;
              // Re-adds each live child in list order. A single cleared reference stops the loop
              // and triggers a full rebuild, since the children would otherwise be incomplete.
              for (Iterator oIter = this._oRefList.iterator(); oIter.hasNext();) {
                  oRef = (Reference) oIter.next();
                  oComp = (Component) oRef.get();
                  if (oComp == null) {
                      bNeedReInit = true;
                      break;
                  }
                  super.add(oComp, -1);
              }
              if (bNeedReInit) {
                  // Children already re-added above are removed and the list cleared first, so
                  // initComponents does not duplicate them.
                  this.removeAllComponents();
                  this._oRefList.clear();
                  this.initComponents();
              }
          }
      }
  }

  public synchronized void deselect() {
      if (!this._bIsSelected) {
          return;
      }
      if (this._iRefType != STRONG_REF) {
          // In strong mode children stay in the container after deselect; only reference modes
          // release them here.
          this.removeAllComponents();
      }
      this._bIsSelected = false;
  }

  // -------------------------------------------------------------------------
  private Reference createRef(Component comp) {
      // Returns null for STRONG_REF, but add never calls this in that mode.
      Reference oRef = null;
      if (this._iRefType == WEAK_REF) {
          oRef = new WeakReference(comp);
      }
      else if (this._iRefType == SOFT_REF) {
          oRef = new SoftReference(comp);
      }
    return oRef;
  }
}
