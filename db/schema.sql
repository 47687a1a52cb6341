-- Archive database of the SOHO ingest server. Safe to load twice.

-- Files waiting to be ingested; file_path is the file's directory, without a trailing slash
CREATE TABLE IF NOT EXISTS ingest_queue (
    file_path varchar(1024) NOT NULL,
    file_name varchar(256) NOT NULL,
    PRIMARY KEY (file_path, file_name)
);

-- One row an ingested file
CREATE TABLE IF NOT EXISTS observation (
    file_path varchar(1024) NOT NULL,
    file_name varchar(256) NOT NULL,
    file_format varchar(16),
    file_size bigint,
    observatory_name varchar(64),
    instrument_name varchar(64),
    observing_mode varchar(128),
    observation_type varchar(256),
    begin_date timestamp with time zone,
    end_date timestamp with time zone,
    processing_level varchar(16),
    calibrated boolean,
    wavelength_range varchar(256),
    science_object varchar(128),
    science_objective text,
    temporal_resolution numeric,
    data_dimensions text,
    position_of_fov text,
    size_of_fov text,
    spatial_resolution text,
    exposure_count integer,
    exposure_times numeric,
    observation_mode text,
    observation_name text,
    origin text,
    angle_of_fov text,
    file_orig text,
    compression text,
    filter text,
    polarizer text,
    units text,
    wave_list text,
    spectral_resolution text,
    observer text,
    study_id integer,
    study_name text,
    study_campaign_number integer,
    campaign_number integer,
    slit_id varchar(16),
    PRIMARY KEY (file_path, file_name)
);
