package jjax.client.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Dereferenced alternative of HashMap. No more breeding of name strings in
 * different parts of code
 * 
 */
public class NamedArgs {
  private List _oName = new ArrayList();
  private List _oValue = new ArrayList();

  public Object getArgument(String stName) {
    // indexOf returns the only match, since each name is stored once.
    int iIndex = this._oName.indexOf(stName);
    if(iIndex == -1) {
      return null;
    }
    return this._oValue.get(iIndex);
  }
  public void setArgument(String stName, Object oValue) {
    // Setting a name that already exists replaces its value; otherwise a new entry is appended.
    int iIndex = this._oName.indexOf(stName);
    if(iIndex != -1) {
      this._oValue.set(iIndex, oValue);
      return;
    }
    this._oName.add(stName);
    this._oValue.add(oValue);
  }
  public boolean containsArgument(String stName) {
    return this._oName.contains(stName);
  }
}
