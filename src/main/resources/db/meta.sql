create table if not exists t_meta_pluginscript (
    fid varchar(36) primary key,
    fclassname varchar(255),
    fscriptmodule varchar(255),
    fbizappid varchar(36),
    fenginetype char(1),
    fscripttype varchar(50),
    fisv varchar(100),
    fmodifydate timestamp,
    fscriptcontext_tag clob,
    fscriptcompile_tag clob,
    fscriptsrcmap_tag clob
);

create table if not exists t_meta_form (
    fnumber varchar(100) primary key,
    fappid varchar(36),
    fdata clob
);
