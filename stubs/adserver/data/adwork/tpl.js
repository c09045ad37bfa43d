var tpl = 1;
