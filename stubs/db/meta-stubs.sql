create table if not exists t_meta_bizapp (
    fid varchar(36) primary key,
    fnumber varchar(100)
);
