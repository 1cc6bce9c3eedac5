/* Page script of the word page (WordMeaning) and the reader page (WebReader). */
/* init: each English word in a ".div-en" block becomes tappable and opens the translate dialog
   through the app's bridge "rentebex_click" with the word and the block's data-paragraph. */
function init() {
	var blocks = document.querySelectorAll('.div-en');
	for (var i = 0; i < blocks.length; i++) {
		wrapWords(blocks[i]);
		blocks[i].onclick = function (e) {
			var t = e.target;
			if (t.className == 'w' && window.rentebex_click)
				window.rentebex_click.showTrunslateDialog(t.textContent, this.getAttribute('data-paragraph'));
		};
	}
}
function wrapWords(node) {
	for (var c = node.firstChild; c; c = c.nextSibling) {
		if (c.nodeType == 1) { if (c.tagName != 'A') wrapWords(c); continue; }
		if (c.nodeType != 3 || !/[A-Za-z]/.test(c.nodeValue)) continue;
		var span = document.createElement('span');
		span.innerHTML = c.nodeValue.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/([A-Za-z][A-Za-z'-]*)/g, '<span class="w">$1</span>');
		var last = span.lastChild;
		while (span.firstChild) node.insertBefore(span.firstChild, c);
		node.removeChild(c);
		c = last;
	}
}
function show(id, data) {
	var img = document.getElementById(id);
	if (img) { img.src = data; img.style.display = 'inline'; }
}
function setimage(data) { show('word_image', data); }
function setimageetymony(data) { show('word_image_etymony', data); }
function setNote(text) {
	var div = document.getElementById('notediv');
	if (div) div.innerHTML = text;
}
/* Switches the roots section between the plain and the expanded view. */
function changeetymatype() {
	var a = document.getElementById('etyma_word'), b = document.getElementById('etyma_detail');
	var plain = a.style.display != 'none';
	a.style.display = plain ? 'none' : 'block';
	b.style.display = plain ? 'block' : 'none';
}
/* Hides the page section (li) that holds the element matched by selector. */
function hideSection(selector) {
	var e = document.querySelector(selector);
	while (e && e.tagName != 'LI') e = e.parentNode;
	if (e) e.style.display = 'none';
}
function closesentence(n) { hideSection('a[href^="jdljmore:"]'); }
function closediglossia(n) { hideSection('a[href^="closediglossia:"]'); }
function closeetymonline(n) { hideSection('a[href^="closeetymonline:"]'); }
function closeensource(n) { hideSection('#word_image_etymony'); }
function closechsource(n) { hideSection('a[href^="author:1"]'); }
