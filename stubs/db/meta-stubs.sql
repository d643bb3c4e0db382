create table if not exists t_meta_bizapp (
    fid varchar(36) primary key,
    fnumber varchar(100)
);

create table if not exists t_meta_graymeta (
    fnumber varchar(100) primary key,
    fmainappid varchar(36)
);
