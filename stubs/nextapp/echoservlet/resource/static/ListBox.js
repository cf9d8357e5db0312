// Part of the Echo 1 stand-in, written for this project.
// onchange of a list box: from now on the form also posts an empty value under the list's name,
// so a list left with no selection still reports it.
function E_listSelectionChanged(id, selectEl) {
    if (!document.getElementById('E_none_' + id)) {
        var h = document.createElement('input');
        h.type = 'hidden';
        h.id = 'E_none_' + id;
        h.name = selectEl.name;
        selectEl.form.appendChild(h);
    }
}
