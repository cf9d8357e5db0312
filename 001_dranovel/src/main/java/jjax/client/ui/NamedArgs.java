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
    // indexOf returns the first match, so when a name was set twice, the earlier value wins.
    int iIndex = this._oName.indexOf(stName);
    if(iIndex == -1) {
      return null;
    }
    return this._oValue.get(iIndex);
  }
  public void setArgument(String stName, Object oValue) {
    // Setting a name that already exists appends a second entry rather than replacing the first.
    this._oName.add(stName);
    this._oValue.add(oValue);
  }
  public boolean containsArgument(String stName) {
    return this._oName.contains(stName);
  }
}
