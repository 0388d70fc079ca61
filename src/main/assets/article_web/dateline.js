// Puts the story's dateline in front of the first paragraph of the body.
(function () {
  var holder = document.getElementById('dateline');
  var dateline = holder.textContent.trim();
  var first = document.querySelector('#article-body p');
  if (dateline && first) {
    var span = document.createElement('span');
    span.className = 'dateline';
    span.textContent = dateline + ' - ';
    first.insertBefore(span, first.firstChild);
    holder.parentNode.removeChild(holder);
  }
})();
