{"data": "eyJjb2RlIjowfQ"}
