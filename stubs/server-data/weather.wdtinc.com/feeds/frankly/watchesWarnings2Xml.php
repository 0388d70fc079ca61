<?xml version="1.0" encoding="utf-8"?>
<document>
  <active_wwa>
    <location>Springfield, Sangamon</location>
    <wwa>WSA</wwa>
    <expire_time>2026-12-16 06:00:00</expire_time>
    <text>Winter Storm Watch from Tuesday evening through Wednesday afternoon. Heavy snow possible, with totals of 6 to 10 inches.</text>
  </active_wwa>
</document>
