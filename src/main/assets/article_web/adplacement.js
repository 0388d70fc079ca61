// Adds the inline ad slot after paragraph data-ad-location and reports its bounds (CSS pixels)
// to the app through FrnNative.onInlineAdsFound(top, bottom).
(function () {
  var location = parseInt(document.body.getAttribute('data-ad-location'), 10);
  var paragraphs = document.querySelectorAll('#article-body > p');
  if (isNaN(location) || paragraphs.length === 0) return;
  var slot = document.createElement('div');
  slot.className = 'frn-inline-ad';
  slot.setAttribute('data-ad-target', document.body.getAttribute('data-ad-target'));
  var after = paragraphs[Math.min(location, paragraphs.length) - 1] || paragraphs[0];
  after.parentNode.insertBefore(slot, after.nextSibling);
  function report() {
    var r = slot.getBoundingClientRect();
    if (window.FrnNative) FrnNative.onInlineAdsFound(Math.round(r.top + window.scrollY), Math.round(r.bottom + window.scrollY));
  }
  window.addEventListener('load', report);
  report();
})();
