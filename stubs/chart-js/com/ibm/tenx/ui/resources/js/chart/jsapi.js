/*
 * Stand-in for the Google chart loader ("jsapi") and the google.visualization charts it loads from
 * the internet, which this machine cannot reach. It defines google.load and the parts of
 * google.visualization that the 10x chart widgets use (DataTable, events, PieChart, ColumnChart,
 * BarChart, LineChart, AreaChart, ComboChart, Gauge) and draws the data it is given simply, as
 * SVG: bars, lines, areas, pie slices, a gauge dial. Clicking a bar, point or slice selects that
 * cell and fires the chart's "select" event.
 * Loaded before the client when the system property 10x.chartScript is true (see README).
 */
(function (window) {
  var google = window.google = window.google || {};
  var SVG = 'http://www.w3.org/2000/svg';
  var COLORS = ['#3366cc', '#dc3912', '#ff9900', '#109618', '#990099', '#0099c6', '#dd4477', '#66aa00'];

  google.load = function (api, version, settings) {
    var callback = settings && settings.callback;
    if (callback) {
      window.setTimeout(callback, 0);
    }
  };

  var viz = google.visualization = google.visualization || {};

  function DataTable() {
    this.cols = [];
    this.rows = [];
  }
  DataTable.prototype = {
    addColumn: function (type, label, id) {
      this.cols.push({ type: type, label: label || '', id: id || '' });
      for (var r = 0; r < this.rows.length; r++) { this.rows[r].push({ v: null }); }
      return this.cols.length - 1;
    },
    addRow: function () { return this.addRows(1); },
    addRows: function (n) {
      for (var i = 0; i < n; i++) {
        var row = [];
        for (var c = 0; c < this.cols.length; c++) { row.push({ v: null }); }
        this.rows.push(row);
      }
      return this.rows.length - 1;
    },
    setValue: function (r, c, v) { this.rows[r][c].v = v; },
    setCell: function (r, c, v, f) { this.rows[r][c] = { v: v, f: f }; },
    setFormattedValue: function (r, c, f) { this.rows[r][c].f = f; },
    setColumnLabel: function (c, label) { this.cols[c].label = label; },
    setProperty: function () {},
    setProperties: function () {},
    getValue: function (r, c) { return this.rows[r][c].v; },
    getFormattedValue: function (r, c) {
      var cell = this.rows[r][c];
      return cell.f != null ? cell.f : (cell.v == null ? '' : String(cell.v));
    },
    getNumberOfRows: function () { return this.rows.length; },
    getNumberOfColumns: function () { return this.cols.length; },
    getColumnLabel: function (c) { return this.cols[c].label; },
    getColumnId: function (c) { return this.cols[c].id; },
    getColumnType: function (c) { return this.cols[c].type; },
    getColumnPattern: function () { return null; },
    getProperty: function () { return null; }
  };
  viz.DataTable = DataTable;

  viz.events = {
    addListener: function (chart, name, handler) {
      (chart._listeners[name] = chart._listeners[name] || []).push(handler);
      return { chart: chart, name: name, handler: handler };
    },
    trigger: function (chart, name, event) {
      var list = chart._listeners[name] || [];
      for (var i = 0; i < list.length; i++) { list[i](event); }
    }
  };

  function el(name, attrs, parent, text) {
    var e = document.createElementNS(SVG, name);
    for (var k in attrs) { e.setAttribute(k, attrs[k]); }
    if (text != null) { e.textContent = text; }
    if (parent) { parent.appendChild(e); }
    return e;
  }

  function number(v) {
    if (v instanceof Date) { return v.getTime(); }
    return typeof v === 'number' ? v : (v == null ? 0 : parseFloat(v) || 0);
  }

  function color(options, series) {
    var o = options || {};
    if (o.series && o.series[series] && o.series[series].color) { return o.series[series].color; }
    if (o.colors && o.colors[series]) { return o.colors[series]; }
    return COLORS[series % COLORS.length];
  }

  // Base of the charts: a div holding one SVG; kind says how the series are drawn.
  function Chart(container, kind) {
    this.container = container;
    this.kind = kind;
    this._listeners = {};
    this.selection = [];
  }
  Chart.prototype = {
    getSelection: function () { return this.selection; },
    setSelection: function (s) { this.selection = s || []; },
    clearChart: function () { this.container.innerHTML = ''; },
    select: function (row, column) {
      this.selection = [{ row: row, column: column }];
      viz.events.trigger(this, 'select', {});
    },
    draw: function (data, options) {
      options = options || {};
      this.clearChart();
      var width = options.width || this.container.offsetWidth || 400;
      var height = options.height || this.container.offsetHeight || 300;
      var svg = el('svg', { width: width, height: height, 'class': 'stand-in-chart ' + this.kind });
      this.container.appendChild(svg);
      if (options.title) {
        el('text', { x: width / 2, y: 16, 'text-anchor': 'middle', 'font-size': 13 }, svg, options.title);
      }
      if (this.kind === 'pie') { this.drawPie(svg, data, options, width, height); }
      else if (this.kind === 'gauge') { this.drawGauges(svg, data, options, width, height); }
      else { this.drawXY(svg, data, options, width, height); }
      viz.events.trigger(this, 'ready', {});
    },
    drawPie: function (svg, data, options, width, height) {
      var self = this, total = 0, n = data.getNumberOfRows();
      for (var r = 0; r < n; r++) { total += Math.max(0, number(data.getValue(r, 1))); }
      var cx = width / 2, cy = height / 2 + 8, radius = Math.max(10, Math.min(width, height) / 2 - 24);
      var angle = -Math.PI / 2;
      for (var r = 0; r < n; r++) {
        var value = Math.max(0, number(data.getValue(r, 1)));
        var sweep = total > 0 ? value / total * 2 * Math.PI : 0;
        var slices = options.slices || [];
        var fill = (slices[r] && slices[r].color) || color(options, r);
        var x1 = cx + radius * Math.cos(angle), y1 = cy + radius * Math.sin(angle);
        var x2 = cx + radius * Math.cos(angle + sweep), y2 = cy + radius * Math.sin(angle + sweep);
        var d = sweep >= 2 * Math.PI - 1e-9
          ? 'M' + (cx - radius) + ',' + cy + 'a' + radius + ',' + radius + ' 0 1,0 ' + 2 * radius + ',0a' + radius + ',' + radius + ' 0 1,0 ' + (-2 * radius) + ',0'
          : 'M' + cx + ',' + cy + 'L' + x1 + ',' + y1 + 'A' + radius + ',' + radius + ' 0 ' + (sweep > Math.PI ? 1 : 0) + ',1 ' + x2 + ',' + y2 + 'Z';
        var slice = el('path', { d: d, fill: fill, stroke: '#fff' }, svg);
        el('title', {}, slice, data.getFormattedValue(r, 0) + ': ' + data.getFormattedValue(r, 1));
        (function (row) { slice.addEventListener('click', function () { self.select(row, null); }); })(r);
        angle += sweep;
      }
    },
    drawGauges: function (svg, data, options, width, height) {
      var n = data.getNumberOfRows(), min = options.min || 0, max = options.max == null ? 100 : options.max;
      var size = Math.min(width / Math.max(n, 1), height);
      for (var r = 0; r < n; r++) {
        var cx = size * r + size / 2, cy = size / 2, radius = size / 2 - 6;
        el('circle', { cx: cx, cy: cy, r: radius, fill: '#f5f5f5', stroke: '#999' }, svg);
        var value = number(data.getValue(r, 1));
        var a = (0.75 + 1.5 * Math.max(0, Math.min(1, (value - min) / ((max - min) || 1)))) * Math.PI;
        el('line', { x1: cx, y1: cy, x2: cx + radius * 0.8 * Math.cos(a), y2: cy + radius * 0.8 * Math.sin(a), stroke: '#dc3912', 'stroke-width': 2 }, svg);
        el('text', { x: cx, y: cy + radius / 2, 'text-anchor': 'middle', 'font-size': 11 }, svg, data.getFormattedValue(r, 0) + ' ' + value);
      }
    },
    // Column 0 holds the categories, each further column one series.
    drawXY: function (svg, data, options, width, height) {
      var self = this;
      var rows = data.getNumberOfRows(), series = data.getNumberOfColumns() - 1;
      var horizontal = this.kind === 'bar';
      var left = 40, top = options.title ? 24 : 8, right = 8, bottom = 24;
      var plotW = Math.max(10, width - left - right), plotH = Math.max(10, height - top - bottom);
      var stacked = !!options.isStacked, min = 0, max = 0;
      for (var r = 0; r < rows; r++) {
        var sum = 0;
        for (var s = 1; s <= series; s++) {
          var v = number(data.getValue(r, s));
          if (stacked) { sum += v; max = Math.max(max, sum); } else { max = Math.max(max, v); min = Math.min(min, v); }
        }
      }
      var axis = options.vAxis || {};
      if (axis.maxValue != null) { max = Math.max(max, axis.maxValue); }
      if (axis.minValue != null) { min = Math.min(min, axis.minValue); }
      if (max === min) { max = min + 1; }
      var scale = function (v) { return (v - min) / (max - min); };
      el('rect', { x: left, y: top, width: plotW, height: plotH, fill: 'none', stroke: '#ccc' }, svg);
      el('text', { x: left - 4, y: top + 10, 'text-anchor': 'end', 'font-size': 10 }, svg, String(horizontal ? '' : max));
      var band = (horizontal ? plotH : plotW) / Math.max(rows, 1);
      var points = [];
      for (var r = 0; r < rows; r++) {
        var label = data.getFormattedValue(r, 0);
        if (horizontal) {
          el('text', { x: left - 4, y: top + band * r + band / 2 + 4, 'text-anchor': 'end', 'font-size': 10 }, svg, label);
        } else {
          el('text', { x: left + band * r + band / 2, y: height - 8, 'text-anchor': 'middle', 'font-size': 10 }, svg, label);
        }
        var offset = 0;
        for (var s = 1; s <= series; s++) {
          var value = number(data.getValue(r, s));
          var type = this.seriesType(options, s - 1);
          var shape;
          if (type === 'bars') {
            var thickness = stacked ? band * 0.7 : band * 0.7 / series;
            var start = stacked ? offset : 0, end = stacked ? offset + value : value;
            var p0 = scale(Math.min(start, end)), p1 = scale(Math.max(start, end));
            var pos = band * r + band * 0.15 + (stacked ? 0 : thickness * (s - 1));
            shape = horizontal
              ? el('rect', { x: left + p0 * plotW, y: top + pos, width: Math.max(1, (p1 - p0) * plotW), height: thickness, fill: color(options, s - 1) }, svg)
              : el('rect', { x: left + pos, y: top + plotH - p1 * plotH, width: thickness, height: Math.max(1, (p1 - p0) * plotH), fill: color(options, s - 1) }, svg);
            offset += value;
          } else {
            var x = left + band * r + band / 2, y = top + plotH - scale(value) * plotH;
            (points[s] = points[s] || []).push([x, y]);
            shape = el('circle', { cx: x, cy: y, r: options.pointSize || 3, fill: color(options, s - 1) }, svg);
          }
          el('title', {}, shape, label + ', ' + data.getColumnLabel(s) + ': ' + data.getFormattedValue(r, s));
          (function (row, column) { shape.addEventListener('click', function () { self.select(row, column); }); })(r, s);
        }
      }
      for (var s = 1; s <= series; s++) {
        if (!points[s]) { continue; }
        var path = points[s].map(function (p, i) { return (i ? 'L' : 'M') + p[0] + ',' + p[1]; }).join('');
        if (this.seriesType(options, s - 1) === 'area') {
          var first = points[s][0], last = points[s][points[s].length - 1];
          el('path', { d: path + 'L' + last[0] + ',' + (top + plotH) + 'L' + first[0] + ',' + (top + plotH) + 'Z', fill: color(options, s - 1), 'fill-opacity': 0.3, stroke: 'none' }, svg);
        }
        el('path', { d: path, fill: 'none', stroke: color(options, s - 1), 'stroke-width': 2 }, svg);
      }
    },
    seriesType: function (options, series) {
      if (this.kind === 'combo') {
        var s = options.series && options.series[series];
        return (s && s.type) || options.seriesType || 'bars';
      }
      return { column: 'bars', bar: 'bars', line: 'line', area: 'area' }[this.kind];
    }
  };

  function chartType(kind) {
    var C = function (container) { Chart.call(this, container, kind); };
    C.prototype = Chart.prototype;
    return C;
  }
  viz.PieChart = chartType('pie');
  viz.ColumnChart = chartType('column');
  viz.BarChart = chartType('bar');
  viz.LineChart = chartType('line');
  viz.AreaChart = chartType('area');
  viz.ComboChart = chartType('combo');
  viz.Gauge = chartType('gauge');
})(window);
