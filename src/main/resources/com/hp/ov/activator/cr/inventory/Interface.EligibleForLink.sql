-- Named query EligibleForLink of Interface: the interfaces on the owner NE that are the link's
-- current end or, when attach is true, Available ones of the link type, by name.
select i.terminationpointid
from CR_Interface i join CR_Terminationpoint tp on tp.terminationpointid = i.terminationpointid
where tp.ne_id = :ownerNEId
and (i.terminationpointid = :currentTP or (:attach and i.usagestate = 'Available' and i.type = :linkType))
order by i.name
