/*
 * The medical calculator page (HTMLMedicalFragment). calcJSON is one calculator of the downloaded
 * calculatorsAll.json: title, shortcomment, longcomment, input (@name, @var, float|int|enum with
 * @min @max @default and option @value @label, staticunit or dynamicunit) and result (@name,
 * float|int with @sigdigits @min @max, or lookup with interval @min @max @value; rpn; staticunit or
 * dynamicunit). Each result is worked out from its postfix (RPN) expression with the inputs in
 * place of their variables, by the same rules as MedicalFragment's XML calculators: a dynamic unit's
 * value divides an input and multiplies a result.
 */
function calcList(x) {
    return x === undefined ? [] : ($.isArray(x) ? x : [x]);
}

function calcNumber(text) {
    return text === undefined || text === '' ? -1 : parseFloat(text);
}

function calcUnitSelect(unit) {
    var select = $('<select class="form-control calc-unit"></select>');
    $.each(calcList(unit.option), function (i, option) {
        select.append($('<option></option>').val(option['@value']).text(option['@label']));
    });
    select.prop('selectedIndex', Math.max(0, calcNumber(unit['@default'])));
    return select;
}

function calcRpn(rpn, values) {
    var stack = [], tokens = $.trim(rpn).split(/\s+/);
    for (var i = 0; i < tokens.length; i++) {
        var t = tokens[i];
        if (t === 'log' || t === 'ln') {
            stack.push(t === 'log' ? Math.log(stack.pop()) / Math.LN10 : Math.log(stack.pop()));
        } else if ('+-*/^'.indexOf(t) >= 0 && t.length === 1) {
            var right = stack.pop(), left = stack.pop();
            stack.push(t === '+' ? left + right : t === '-' ? left - right : t === '*' ? left * right
                : t === '/' ? left / right : Math.pow(left, right));
        } else {
            stack.push(values.hasOwnProperty(t) ? values[t] : parseFloat(t));
        }
    }
    return stack.length === 1 ? stack[0] : NaN;
}

function calcShow(result, value) {
    var text;
    if (result.lookup) {
        text = 'Unknown';
        $.each(calcList(result.lookup.interval), function (i, interval) {
            if (value >= calcNumber(interval['@min']) && value <= calcNumber(interval['@max'])) {
                text = interval['@value'];
                return false;
            }
        });
    } else {
        if (result.unitSelect) value = value * parseFloat(result.unitSelect.val());
        var digits = result['float'] ? calcNumber(result['float']['@sigdigits']) : -1;
        if (result['int']) text = String(value < 0 ? Math.ceil(value) : Math.floor(value));
        else if (digits > 0) text = value.toFixed(digits);
        else text = String(value > 0.001 ? Math.round(value * 1000) / 1000 : value);
    }
    result.valueView.text(text + (result.staticunit ? ' ' + result.staticunit : ''));
}

function calcCalculate() {
    var values = {}, errors = [], warnings = [];
    $.each(calcList(calcJSON.input), function (i, input) {
        var text = $.trim(input.field.val()), value;
        if (input['enum']) {
            values[input['@var']] = parseFloat(text);
            return;
        }
        if (text === '') {
            errors.push(input['@name'] + ' is required');
            return;
        }
        value = Number(text);
        if (isNaN(value)) {
            errors.push(input['@name'] + ' contains an invalid number');
            return;
        }
        if (input.unitSelect) value = value / parseFloat(input.unitSelect.val());
        var type = input['float'] || input['int'] || {}, min = calcNumber(type['@min']), max = calcNumber(type['@max']);
        if (min !== -1 && value < min) errors.push(input['@name'] + ' must be at least ' + min);
        if (max !== -1 && value > max) errors.push(input['@name'] + ' must not be greater than ' + max);
        values[input['@var']] = value;
    });
    $('.calc-error, .calc-error-warning').hide();
    if (errors.length > 0) {
        $('.calc-result-value').text('');
        $('.calc-error').text(errors[0]).show();
        return;
    }
    $.each(calcList(calcJSON.result), function (i, result) {
        var value = calcRpn(result.rpn, values), type = result['float'] || result['int'] || {};
        if (!isFinite(value)) {
            result.valueView.text('');
            errors.push(result['@name'] + ' cannot be calculated from these values');
            return;
        }
        var min = calcNumber(type['@min']), max = calcNumber(type['@max']);
        if (min !== -1 && value < min) {
            warnings.push('The calculated ' + result['@name'] + ' is lower than the minimum. Using minimum value instead.');
            value = min;
        }
        if (max !== -1 && value > max) {
            warnings.push('The calculated ' + result['@name'] + ' is greater than the maximum. Using maximum value instead.');
            value = max;
        }
        result.value = value;
        calcShow(result, value);
    });
    if (errors.length > 0) $('.calc-error').text(errors[0]).show();
    if (warnings.length > 0) $('.calc-error-warning').text(warnings.join(' ')).show();
}

$(function () {
    $('.page-header').append($('<h3></h3>').text(calcJSON.title));
    $.each(calcList(calcJSON.input), function (i, input) {
        var group = $('<div class="form-group calc-input"></div>').appendTo('.calcInputs');
        group.append($('<label></label>').text(input['@name']));
        var row = $('<div class="calc-row"></div>').appendTo(group);
        if (input['enum']) {
            input.field = calcUnitSelect(input['enum']).removeClass('calc-unit').addClass('calc-value');
        } else {
            input.field = $('<input type="number" class="form-control calc-value">')
                .attr('step', input['int'] ? '1' : 'any');
            var type = input['float'] || input['int'] || {};
            if (calcNumber(type['@default']) >= 0) input.field.val(type['@default']);
        }
        row.append(input.field);
        if (input.staticunit) row.append($('<span class="calc-static-unit"></span>').text(input.staticunit));
        else if (input.dynamicunit) input.unitSelect = calcUnitSelect(input.dynamicunit).appendTo(row);
    });
    $.each([calcJSON.shortcomment, calcJSON.longcomment], function (i, comment) {
        if (comment) $('.calcComments').append($('<p></p>').text(comment));
    });
    $('<button type="button" class="btn btn-primary calc-button">Calculate</button>')
        .click(calcCalculate).appendTo('.calcButtonHolder');
    $.each(calcList(calcJSON.result), function (i, result) {
        var row = $('<div class="calc-result calc-row"></div>').appendTo('.calcResults');
        row.append($('<span class="calc-result-name"></span>').text(result['@name']));
        result.valueView = $('<span class="calc-result-value"></span>').appendTo(row);
        if (result.dynamicunit) {
            result.unitSelect = calcUnitSelect(result.dynamicunit).appendTo(row).change(function () {
                if (result.value !== undefined) calcShow(result, result.value);
            });
        }
    });
});
