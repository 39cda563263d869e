/* Article page script shared by book_detail_page.html and topic_detail_page.html.
 * Java (pages/book_detail/Bridge.java, added as window.API) stores each command as JSON under a
 * sequence number and calls API_eval_command(seq); the page fetches it with getPrescribedString. */
var html_width = 0;

function $(id) {
	return document.getElementById(id);
}

function API_eval_command(seq) {
	var text = window.API.getPrescribedString(seq);
	if (!text) return;
	var cmd = JSON.parse(text);
	if (commands[cmd.func]) commands[cmd.func](cmd);
}

/* Sets what a tap on the picture does; a picture waiting for a tap to load says so under it. */
function set_frame_click(id, action) {
	var frame = $('book_img_frame_' + id);
	if (!frame) return;
	frame.onclick = action ? function() { action(id); } : null;
	frame.className = action == reload_picture ? 'image_frame reload' : 'image_frame';
}

var commands = {
	set_html_size: function(c) {
		html_width = Math.floor(c.width / (c.ratio > 0 ? c.ratio : 1)) - 24;
	},
	change_text_size: function(c) {
		if (c.content_text_size > 0) document.body.style.fontSize = c.content_text_size + 'px';
	},
	set_body_content: function(c) {
		$('title').innerHTML = c.title || '';
		$('time').innerHTML = c.time || '';
		$('content').innerHTML = c.content || '';
		var imgs = $('content').getElementsByTagName('img');
		for (var i = 0; i < imgs.length; i++) {
			if (imgs[i].getAttribute('src') == 'reload.png') imgs[i].parentNode.className = 'image_frame reload';
		}
		var back = $('back_topic');
		if (back && c.topicid) {
			back.style.display = 'block';
			back.onclick = function() { window.API.backToTopic(String(c.topicid)); return false; };
		}
	},
	call_picture_change_progress: function(c) {
		var img = $('book_img_' + c.id);
		if (!img) return;
		if (img.getAttribute('src') != 'loading0.png') img.src = 'loading0.png';
		img.title = (c.progress * 10) + '%';
		set_frame_click(c.id, null);
	},
	call_picture_change_success: function(c) {
		var img = $('book_img_' + c.id);
		if (!img) return;
		img.title = '';
		img.src = c.path;
		set_frame_click(c.id, show_big_picture);
	},
	call_picture_change_failed: function(c) {
		var img = $('book_img_' + c.id);
		if (!img) return;
		img.title = '';
		img.src = 'reload.png';
		set_frame_click(c.id, reload_picture);
	}
};

function show_big_picture(id) {
	window.API.showBigPicture(String(id));
}

function reload_picture(id) {
	window.API.reloadPicture(String(id));
}

/* Fits a picture into the page width, keeping its proportions. */
function resizeImage(id) {
	var img = $('book_img_' + id);
	if (!img || !img.naturalWidth) return;
	var max = html_width > 0 ? html_width : document.body.clientWidth;
	if (img.naturalWidth > max) {
		img.style.width = max + 'px';
		img.style.height = Math.round(img.naturalHeight * max / img.naturalWidth) + 'px';
	} else {
		img.style.width = '';
		img.style.height = '';
	}
}
