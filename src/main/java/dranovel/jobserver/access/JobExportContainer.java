/*
 * Serializable holder that carries one job's raw model together with three untyped lists of task
 * export packs, raw task I/O models and their mappings, all set once through the constructor and
 * read back through getters with no setters.
 */
package dranovel.jobserver.access;

import java.io.Serializable;
import java.util.List;

import dranovel.jobserver.core.flow.dba.JobModelRaw;

public class JobExportContainer implements Serializable
{
  private JobModelRaw _oJobModel = null;
  private List _oTaskExportPackList = null;
  private List _oRawTaskIOModelList = null;
  private List _oRawTaskIOMappingModelList = null;

  /**
   * The private no-argument constructor leaves all four fields null, so other code must use the
   * four-argument one.
   */
  @SuppressWarnings("unused")
  private JobExportContainer()
  {

  }

  public JobExportContainer(JobModelRaw oJobModel,
          List oTaskExportPackList, List oRawTaskIOModelList,
          List oRawTaskIOMappingModelList)
  {
    // The lists are stored by reference, so later changes the caller makes to them show through
    // the getters.
    this._oJobModel = oJobModel;
    this._oTaskExportPackList = oTaskExportPackList;
    this._oRawTaskIOModelList = oRawTaskIOModelList;
    this._oRawTaskIOMappingModelList = oRawTaskIOMappingModelList;
  }

  public JobModelRaw getJobModel()
  {
    return _oJobModel;
  }

  public List getTaskExportPackList()
  {
    return _oTaskExportPackList;
  }

  public List getRawTaskIOModelList()
  {
    return _oRawTaskIOModelList;
  }

  public List getRawTaskIOMappingModelList()
  {
    return _oRawTaskIOMappingModelList;
  }
}
