/*
 * Drives the Job Designer on the job of an RMI container started for the class, against the
 * database under EJS_HOME. Setup installs the hello example bundle and writes a second copy,
 * example-plain, whose manifest has its weblet header removed, then reloads the bundle repository.
 * The helpers create tasklets directly, list them in workflow order, and open the designer on the
 * job or on its workflow. Tests click and post through WebAppDriver, then check the stored job,
 * tasklets, input beans and mappings through the access classes. Most tests clear the job's
 * tasklets first, and teardown clears them, removes both bundles and stops the container.
 */
package dranovel.jobserver.webapp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import echopoint.PickList;

import nextapp.echo.CheckBox;
import nextapp.echo.Component;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.client.RmiContainer;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.core.acl.UserModel;
import dranovel.jobserver.core.flow.OpRelData;
import dranovel.jobserver.core.flow.TaskletRunTest;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.core.flow.dba.TaskModelRO;
import dranovel.jobserver.core.flow.dba.TaskModelW;
import dranovel.jobserver.core.flow.dba.TaskSeqUpdate;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.webapp.WebAppDriver;
import dranovel.jobserver.webapp.common.PropertyEditorCustomizer;

/**
 * The Job Designer's workflow on the job of a RmiContainer (each change reloads the job there):
 * tasklets added, moved and deleted, an input bean configured and versioned, I/O mapped; retire;
 * search as an Editor-only user; delete a retired job.
 */
public class EditorTaskletsTest {

    /**
     * The name of the rewritten bundle. It is used both for its file under nortera and for
     * removing it from the repository at teardown.
     */
    private static final String PLAIN = "example-plain";
    private static long job;

    @BeforeClass
    public static void setUp() throws Exception {
        // The container starts before the database is opened. It returns the id of its job, which
        // every test works on.
        job = RmiContainer.startForUi();
        WebAppDriver.openDb(System.getProperty("EJS_HOME"));
        // the hello bundle without its weblet: its input bean is edited in the server-side customizer
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(TaskletRunTest.sfb()));
                ZipOutputStream out = new ZipOutputStream(b)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                out.putNextEntry(new ZipEntry(e.getName()));
                byte[] data = in.readAllBytes();
                // Entries are copied one at a time into new ZipEntry objects. Only the manifest is
                // changed: each match from the weblet header to the end of its line is dropped.
                out.write(e.getName().endsWith("MANIFEST.MF") ? new String(data).replaceAll("NorteRa-Weblet.*\n", "").getBytes() : data);
            }
        }
        // The original bundle is installed first and the copy is written beside it. The repository
        // is reloaded only after both files are in place.
        TaskletRunTest.installBundle();
        Files.write(new File(ResourceFactory.getInstance().getRootPath(), "nortera/" + PLAIN + ".sfb").toPath(), b.toByteArray());
        new TaskBeanAccess().reloadTaskBeanRepository();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        clear();
        new TaskBeanAccess().deleteTaskbeanInRepo(PLAIN);
        new TaskBeanAccess().deleteTaskbeanInRepo("example-hello");
        RmiContainer.stopForUi();
        ResourceFactory.closeInstance();
    }

    /** A tasklet of the bundle appended to the job, as the container's tasks are made. */
    private static long task(String type, String name) throws Exception {
        TaskModelW m = new TaskModelW(job);
        m.setName(name);
        m.setType(type);
        m.setErrorDep(1);
        m.setIOSave(1);
        // The default input bean comes from the type's handler in the cache, so the type must
        // already be in the reloaded repository.
        m.setInputBean(TBCLCache.getInstance().getHandler(type).getDefaultInputBean());
        return new TaskBeanAccess().createTaskBeanTX(m, TaskSeqUpdate.APPEND, 0, false);
    }

    /** The names of the job's tasklets in workflow order. */
    private static List<String> names() throws Exception {
        List<String> l = new ArrayList<>();
        // Called with true, getAllTaskModel gives the tasklets in workflow order; the move test
        // depends on that order.
        for (Object t : new TaskBeanAccess().getAllTaskModel(job, true))
            l.add(((TaskModelRO) t).getName());
        return l;
    }

    /** The Job Designer on the container's job. */
    private static WebAppDriver editJob() throws Exception {
        WebAppDriver d = new WebAppDriver(new EditorServlet(), "editor", "Editor", "admin");
        // Finds the job by id through the wildcard search, picks the first row of the Jobs list
        // (located by the span closing its heading), then opens Edit Job.
        d.post(Map.of(d.field("wildcard"), String.valueOf(job)), d.id("go"));
        d.post(Map.of(d.field("Jobs</span>"), "0"), null);
        d.click("Edit Job");
        return d;
    }

    /** The Job Designer on the container's job's workflow. */
    private static WebAppDriver workflow() throws Exception {
        WebAppDriver d = editJob();
        d.click("Edit Workflow");
        return d;
    }

    /** Clicks the workflow button with this text of task id. */
    private static void click(WebAppDriver d, String text, long id) throws Exception {
        // Each workflow button carries a task id, so matching both the text and the id picks the
        // button in the right row. If no button matches, the test fails.
        for (ConfigTaskBeanChainPanel.JBeanButton b : d.all(ConfigTaskBeanChainPanel.JBeanButton.class))
            if (b.getTaskId() == id && b.getText().equals(text)) {
                d.click(b);
                return;
            }
        throw new AssertionError(text + " " + id);
    }

    /** Posts v to component c, clicking act (or none). */
    private static void set(WebAppDriver d, Component c, String v, Component act) throws Exception {
        // A component's field is posted as E_ followed by its peer id, as the page names its
        // fields.
        d.post(Map.of("E_" + d.id(c), v), act == null ? null : d.id(act));
    }

    /** Deletes the job's tasklets. */
    private static void clear() throws Exception {
        // Deletes the job's tasklets one at a time, whatever tests ran before.
        for (Object t : new TaskBeanAccess().getAllTaskModel(job, true))
            new TaskBeanAccess().deleteTaskBeanTX(job, ((TaskModelRO) t).getId(), false);
    }

    @Test
    public void addMoveDeleteTasklets() throws Exception {
        clear();
        WebAppDriver d = workflow();
        // Each pair holds a tasklet name and the bundle list index to choose. The test later
        // checks that index 2 stored example-plain.
        for (String[] t : new String[][] {{"first", "1"}, {"second", "2"}}) {
            d.click("--add--");
            TextField name = d.all(TextField.class).get(0);
            set(d, name, t[0], null);
            // The type list is posted with itself as the action, as a browser does when the choice
            // changes, before Save is clicked.
            SelectField type = d.after("Choose Job/Tasklet Bundle: ", SelectField.class, 0);
            set(d, type, t[1], type);
            d.click("Save");
            // After each save the page must be back on the workflow view, where the next --add--
            // click is made.
            assertTrue(d.text(), d.text().contains("Configure Job Workflow"));
        }
        assertEquals(List.of("first", "second"), names());
        ArrayList all = new TaskBeanAccess().getAllTaskModel(job, true);
        long first = ((TaskModelRO) all.get(0)).getId();
        assertEquals("example-plain", ((TaskModelRO) all.get(1)).getType());
        // Clicking " ->" on the first tasklet moves it after the second, and "x" then deletes it.
        // Both changes are checked in storage, not only on the page.
        click(d, " ->", first);
        assertEquals(List.of("second", "first"), names());
        click(d, "x", first);
        assertEquals(List.of("second"), names());
        assertTrue(d.text().contains("second") && !d.text().contains("first"));
    }

    @Test
    public void configureInputBeanAndVersion() throws Exception {
        clear();
        long id = task(PLAIN, "plain");
        WebAppDriver d = workflow();
        click(d, "Edit", id);
        // The bean is changed directly on the customizer component, and the later successful save
        // stores the value it holds.
        Object bean = d.all(PropertyEditorCustomizer.class).get(0).getInputBean();
        bean.getClass().getMethod("setName", String.class).invoke(bean, "Ann");
        TextField name = d.all(TextField.class).get(0);
        set(d, name, " ", d.button("Save"));
        assertTrue(d.text().contains("Tasklet name required"));
        set(d, name, "configured", d.button("Save"));
        TaskModelRO m = new TaskBeanAccess().getTaskModel(job, id, false);
        assertEquals("configured", m.getName());
        Object in = m.getInputBean();
        assertEquals("Ann", in.getClass().getMethod("getName").invoke(in));
        d.click("Go to Edit/View Versions");
        d.popup();
        SelectField epochs = d.after("(Choose Past/Future Version)", SelectField.class, 0);
        set(d, epochs, String.valueOf(epochs.getModel().size() - 1), epochs); // Create New Version
        List<PropertyEditorCustomizer> c = d.all(PropertyEditorCustomizer.class);
        // The last customizer found belongs to the new version, so its bean is the one set to Bob.
        bean = c.get(c.size() - 1).getInputBean();
        bean.getClass().getMethod("setName", String.class).invoke(bean, "Bob");
        TextField date = d.after("(Change Effective Date)", TextField.class, 0);
        TextField time = d.after("(Change Effective Date)", TextField.class, 1);
        // Each pair is a date to post and the text expected back: a past date, an unparsable one,
        // and then a future date that saves.
        String[][] tries = {{"Jan 5, 2020", "must be in the future"}, {"soon", "not in proper format"}, {"Jan 5, 2031", "Success"}};
        for (String[] t : tries) {
            d.post(Map.of("E_" + d.id(date), t[0], "E_" + d.id(time), "10:00 AM"), d.id(d.button("Save")));
            // The popup is served again after each save, so the result text is read from its page.
            d.popup();
            assertTrue(d.text(), d.text().contains(t[1]));
        }
        // Two epochs are expected: the first bean and the new dated version.
        assertEquals(2, new TaskBeanAccess().getTaskInputBeanEpochs(job, id).size());
        Calendar at = Calendar.getInstance();
        at.set(2031, Calendar.JANUARY, 5, 10, 0);
        in = new TaskBeanAccess().getTaskModel(job, id, false, at).getInputBean();
        assertEquals("Bob", in.getClass().getMethod("getName").invoke(in));
    }

    @Test
    public void mapAndDeleteProperty() throws Exception {
        clear();
        // The hello tasklet is the source, and its output is mapped into the plain tasklet's
        // input.
        long from = task("example-hello", "from");
        long to = task(PLAIN, "to");
        WebAppDriver d = workflow();
        click(d, "I/O", to);
        d.click("Choose -->");
        PickList pick = d.all(PickList.class).get(0);
        // Posts entry 0 of the pick list's left box together with value r, using the pick list
        // itself as the action.
        d.post(Map.of("E_" + d.id(pick.getLeftListBox()), "0", "E_value", "r"), d.id(pick));
        d.click("Apply Selection Changes");
        CheckBox manual = d.all(CheckBox.class).get(0);
        // A checked box is posted as an empty value plus its own id; the retired-only search below
        // posts its box the same way.
        d.post(Map.of("E_" + d.id(manual), new String[] {"", d.id(manual)}), d.id(manual));
        List<SelectField> sf = d.all(SelectField.class);
        set(d, sf.get(sf.size() - 1), "1", sf.get(sf.size() - 1)); // name <- greeting
        // The mapping is stored on the receiving tasklet and keyed by the source tasklet's id.
        OpRelData rel = (OpRelData) new TaskBeanAccess().getOpData(job, to).getOpRelDataMap().get(from);
        assertEquals(List.of("name"), rel.getCustomPropNameListIn());
        assertEquals(List.of("greeting"), rel.getCustomPropNameListOut());
        // Deleting the only mapped property must leave the input name list empty.
        d.click(d.all(PropDeleteButton.class).get(0));
        rel = (OpRelData) new TaskBeanAccess().getOpData(job, to).getOpRelDataMap().get(from);
        assertTrue(rel.getCustomPropNameListIn().isEmpty());
    }

    /** Retire and unretire reach the container's job and are stored. */
    @Test
    public void retireAndUnretire() throws Exception {
        WebAppDriver d = editJob();
        d.click("Retire Job");
        // A retired job is stored with the value 2 and an unretired one with 1.
        assertEquals(2, new SchedulerAccess().getJobModelRO(job, 1).getRetired());
        assertTrue(d.text(), d.text().contains("Retired: Yes"));
        d.click("Unretire Job");
        assertEquals(1, new SchedulerAccess().getJobModelRO(job, 1).getRetired());
    }

    /** A user with only Editor rights (so no Delete button) searches and finds the job. */
    @Test
    public void searchWithOnlyEditorRights() throws Exception {
        String name = "qe" + System.nanoTime();
        UserAccess users = new UserAccess();
        // The user gets job editor region rights and rights on all partitions and job groups. It
        // is deleted as soon as the search page is served, and the check reads the page the driver
        // kept.
        users.createUser(new UserModel(name));
        users.setUserRegionRights(name, new ArrayList(List.of(RegionView.REGION_JOB_EDITOR)));
        users.addRightToAllPartitions(name);
        users.addRightToAllJobGroups(name);
        WebAppDriver d = new WebAppDriver(new EditorServlet(), "editor", "Editor", name);
        d.post(Map.of(d.field("wildcard"), String.valueOf(job)), d.id("go"));
        users.deleteUser(name);
        // The result list shows the job as its id in brackets.
        assertTrue(d.text(), d.text().contains("[" + job + "]"));
    }

    /** One of two retired jobs found is deleted; the list shows the other. */
    @Test
    public void deleteRetiredJob() throws Exception {
        String name = "qd" + System.nanoTime();
        long[] ids = new long[2];
        // Both retired jobs share a name prefix, so a single wildcard search with a trailing *
        // finds them both.
        for (int i = 0; i < 2; i++) {
            JobModelW w = new JobModelW();
            w.setName(name + i);
            w.setStart(new Date());
            w.setNext(new Date());
            w.setResourceGrp(1);
            w.setJobGroup(1);
            w.setRetired(2);
            ids[i] = new JobAccess().createJobTX(w, false);
        }
        WebAppDriver d = new WebAppDriver(new EditorServlet(), "editor", "Editor", "admin");
        // The retired-only toggle is a checkbox, found by its text among the buttons.
        CheckBox retired = (CheckBox) d.button("Search Retired Jobs Only");
        d.post(Map.of(d.field("wildcard"), name + "*", "E_" + d.id(retired), new String[] {"", d.id(retired)}), d.id("go"));
        // Selects row 0 of the results, which is then deleted through the page.
        d.post(Map.of(d.field("Jobs</span>"), "0"), null);
        d.click("Delete Job");
        // Removes the second job directly, but the page kept from the delete still lists it. The
        // check expects the job at index 1 to be shown and the one at index 0 to be gone.
        new JobAccess().deleteJobTX(ids[1]);
        assertTrue(d.text(), d.text().contains(name + "1 - [" + ids[1] + "]") && !d.text().contains(name + "0"));
    }
}
