// The functions that the HTML of OSXTreeGardener and OSXTreeNodeImpl calls.
// The page defines context, treeUrl, file, arrow1, arrow2, types, names and ids.

// Shows or hides the children of a node; children not loaded yet are asked of the tree
// servlet, whose answer runs in the hidden frame and fills submenu_<id>.
function submenu(params, id) {
	var menu = document.getElementById('submenu_' + id);
	if (!menu) return;
	var img = document.getElementById('menuimg_' + id);
	if (menu.style.display == 'block') {
		menu.style.display = 'none';
		if (img) img.src = arrow2;
	} else {
		menu.style.display = 'block';
		if (img) img.src = arrow1;
		var loaded = document.getElementById('submenuhidden_' + id);
		if (!loaded || loaded.value != 'yes') {
			window.frames['hiddenframe'].location.href = treeUrl + '&file=' + file + params;
		}
	}
}

var currentNode = null;

// Marks the clicked node as the current one.
function clickThizz(id) {
	if (currentNode) {
		var old = document.getElementById('nav_' + currentNode);
		if (old) old.parentNode.style.backgroundColor = '';
	}
	currentNode = id;
	var cell = document.getElementById('nav_' + id);
	if (cell) cell.parentNode.style.backgroundColor = '#dde8f5';
}

var menuNode = null;

// Opens the page's menu named menuName at the mouse on a right click, for the node given.
function showMenu(menuName, id, name, type, parentID, hasChildren, objectId, e) {
	e = e || window.event;
	if (!e || e.button != 2) return;
	menuNode = {id: id, name: name, type: type, parentID: parentID, hasChildren: hasChildren, objectId: objectId};
	var menu = document.getElementById(menuName);
	if (!menu) return;
	menu.style.position = 'absolute';
	menu.style.left = e.clientX + 'px';
	menu.style.top = e.clientY + 'px';
	menu.style.display = 'block';
}

// A node's checkbox or radio: a checkbox carries its state to the boxes of the children; then
// the chosen nodes are written into ids, names and types.
function handleClick(input) {
	var id = input.value;
	if (input.type == 'checkbox') {
		var menu = document.getElementById('submenu_' + id);
		var boxes = menu ? menu.getElementsByTagName('input') : [];
		for (var i = 0; i < boxes.length; i++) {
			if (boxes[i].type == 'checkbox') boxes[i].checked = input.checked;
		}
	}
	var all = document.getElementsByTagName('input');
	ids = ''; names = ''; types = '';
	for (var j = 0; j < all.length; j++) {
		var box = all[j];
		if ((box.type == 'checkbox' || box.type == 'radio') && box.id.indexOf('osxcheckbox_') == 0 && box.checked) {
			var nodeName = document.getElementById('name_' + box.value);
			var nodeType = document.getElementById('type_' + box.value);
			ids += (ids == '' ? '' : ',') + box.value;
			names += (names == '' ? '' : ',') + (nodeName ? nodeName.value : '');
			types += (types == '' ? '' : ',') + (nodeType ? nodeType.value : '');
		}
	}
}

// A box of the node table of OSXTreePlug.rangeOSXTreeNodeList: the chosen rows are written into
// ids and names.
function handleThizz(input) {
	var prefix = input.name.substring(0, input.name.length - '_chk'.length);
	var boxes = document.getElementsByName(input.name);
	ids = ''; names = '';
	for (var i = 0; i < boxes.length; i++) {
		if (boxes[i].checked) {
			var j = boxes[i].value;
			ids += (ids == '' ? '' : ',') + document.getElementById(prefix + '_id_' + j).value;
			names += (names == '' ? '' : ',') + document.getElementById(prefix + '_name_' + j).value;
		}
	}
}
